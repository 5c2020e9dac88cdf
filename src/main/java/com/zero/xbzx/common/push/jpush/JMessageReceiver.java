/*
 * Watches the results of JPush alias operations. Success is only logged, while error codes 6002
 * and 6014 set the same alias again with the same sequence, posted through the app handler. Any
 * other code, or a null message, ends after the log line.
 */
package com.zero.xbzx.common.push.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.common.log.Logger;

public class JMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        Logger.debug("JMessageReceiver", jPushMessage == null ? "empty JPushMessage==" : "JPushMessage==" + jPushMessage.toString());
        if (jPushMessage == null) return;
        final String alias = jPushMessage.getAlias();
        final int sequence = jPushMessage.getSequence();
        switch (jPushMessage.getErrorCode()){
            case 0:
                Logger.debugObjects("JMessageReceiver", "设置别名", alias, "成功=====", "sequence==", sequence);
                break;
            case 6002:
            case 6014:
                // alias and sequence are captured as finals before posting, so the deferred retry
                // uses this result's values.
                AppInstance.getInstance().getHandler().post(() -> setAliasWithRetry(alias, sequence));
                break;
        }
    }

    /**
     * Logs the failure and calls setAlias again with the original sequence, so the new result
     * comes back to onAliasOperatorResult with a matching sequence.
     */
    private static void setAliasWithRetry(String alias, int sequence) {
        Logger.debugObjects("JMessageReceiver", "设置别名", alias, "失败=====", "sequence==", sequence);
        JPushInterface.setAlias(AppInstance.getInstance().getContext(), sequence, alias);
    }
}
