/*
 * Handles type "0" pushes as SystemNotify records. A notification-received action flags the record
 * new and stores it through GreenDAO. Any other action opens SystemNoticeActivity.
 */
package com.zero.xbzx.module.chat.push;

import android.app.Activity;
import android.content.Intent;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.user.model.SystemNotify;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.common.push.core.PushHandler;
import com.zero.xbzx.common.push.core.model.PushEnvelope;
import com.zero.xbzx.module.messagecenter.presenter.SystemNoticeActivity;

public class SystemNoticePushHandler extends PushHandler {

    @Override
    public String[] getTopics() {
        return new String[] {"com.zerone.xbzx.push_message"};
    }

    @Override
    public boolean accepts(String type) {
        // The literal-first comparison keeps a null type from throwing.
        return "0".equals(type);
    }

    @Override
    public void onPush(String action, String topic, PushEnvelope envelope) {
        Logger.debugObjects("PushHandler", action, "\n", topic, envelope.toString());

        if (envelope.getPayload()==null)
            return;
        String json = envelope.getPayload().toString();
        Logger.debugObjects("PushHandler", "收到系统通知消息==\n", Logger.formatJson(json));

        SystemNotify notify = GsonCreator.getGson().fromJson(json, SystemNotify.class);
        // A null parse result ends handling before anything is stored or opened.
        if (notify == null) return;
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if ("com.zerone.xbzx.push.notification_received".equals(action)) {
            // The flag is set before insertOrReplace, so the stored row is the one marked new; a
            // row with the same key is overwritten rather than duplicated.
            notify.setIsNewMessage(true);
            GreenDaoManager.getInstance().getDaoSession().getSystemNotifyDao()
                    .insertOrReplace(notify);

        } else {
            // Uses the top activity to launch when there is one; otherwise the application context
            // starts the screen with FLAG_ACTIVITY_NEW_TASK, which Android requires outside an
            // Activity.
            Intent intent = new Intent(activity == null ? AppInstance.getInstance().getContext() : activity, SystemNoticeActivity.class);
            if (activity == null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppInstance.getInstance().getContext().startActivity(intent);
            } else {
                activity.startActivity(intent);
            }
        }
    }
}
