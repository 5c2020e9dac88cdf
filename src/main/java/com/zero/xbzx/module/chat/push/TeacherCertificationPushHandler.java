/*
 * Handles type "10" pushes as AoTeacherCertification records. A notification-received action flags
 * the record new and stores it through GreenDAO. Any other action opens CommonActivity with
 * "key_is_real_name" set to true.
 */
package com.zero.xbzx.module.chat.push;

import android.app.Activity;
import android.content.Intent;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.user.model.AoTeacherCertification;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.common.push.core.PushHandler;
import com.zero.xbzx.common.push.core.model.PushEnvelope;
import com.zero.xbzx.module.messagecenter.presenter.CommonActivity;

public class TeacherCertificationPushHandler extends PushHandler {

    @Override
    public String[] getTopics() {
        return new String[]{"com.zerone.xbzx.push_message"};
    }

    @Override
    public boolean accepts(String type) {
        // Matches the two-character string "10" exactly; the literal comes first, so null yields
        // false.
        return "10".equals(type);
    }

    @Override
    public void onPush(String action, String topic, PushEnvelope envelope) {
        Logger.debugObjects("PushHandler", action, "\n", topic, envelope.toString());
        if (envelope.getPayload() == null)
            return;
        String json = envelope.getPayload().toString();

        Logger.debugObjects("PushHandler", "收到教师认证审核通知消息==\n", Logger.formatJson(json));
        AoTeacherCertification auth = GsonCreator.getGson().fromJson(json, AoTeacherCertification.class);
        // A null parse result stops before either branch.
        if (auth == null) return;
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if ("com.zerone.xbzx.push.notification_received".equals(action)) {
            // Marked new before insertOrReplace, so the saved row carries the flag; an existing
            // row with the same key is replaced.
            auth.setIsNewMessage(true);
            GreenDaoManager.getInstance().getDaoSession().getAoTeacherCertificationDao()
                    .insertOrReplace(auth);
        } else {
            Intent intent = new Intent(activity == null ? AppInstance.getInstance().getContext() : activity, CommonActivity.class);
            // This extra is set to true on every launch from this handler, whichever context
            // starts it.
            intent.putExtra("key_is_real_name", true);
            // With no activity on the stack, the application context needs FLAG_ACTIVITY_NEW_TASK
            // to start the screen.
            if (activity == null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppInstance.getInstance().getContext().startActivity(intent);
            } else {
                activity.startActivity(intent);
            }
        }
    }
}
