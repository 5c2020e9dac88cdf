/*
 * Handles pushes of type "7" on the shared push-message topic by parsing the payload as a
 * SubjectAbility. When the action is the notification-received one, the record is flagged as new
 * and saved through GreenDAO. Any other action opens TeacherTestActivity instead.
 */
package com.zero.xbzx.module.chat.push;

import android.app.Activity;
import android.content.Intent;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.user.model.SubjectAbility;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.common.push.core.PushHandler;
import com.zero.xbzx.common.push.core.model.PushEnvelope;
import com.zero.xbzx.module.answer.presenter.TeacherTestActivity;

public class AbilityTestPushHandler extends PushHandler {
    @Override
    public String[] getTopics() {
        // A new array is built on each call; every handler in this package listens on this same
        // topic and is told apart only by accepts.
        return new String[]{"com.zerone.xbzx.push_message"};
    }

    @Override
    public boolean accepts(String type) {
        return "7".equals(type);
    }

    @Override
    public void onPush(String action, String topic, PushEnvelope envelope) {
        Logger.debugObjects("PushHandler", action, "\n", topic, envelope.toString());
        // A missing payload ends handling before anything is parsed, stored or opened.
        if (envelope.getPayload() == null) return;
        String json = envelope.getPayload().toString();
        Logger.debugObjects("PushHandler", "收到能力测试结果信息===\n", Logger.formatJson(json));
        SubjectAbility subjectAbility = GsonCreator.getGson().fromJson(json, SubjectAbility.class);
        // A null parse result stops here, so neither branch below runs.
        if (subjectAbility == null) return;
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if ("com.zerone.xbzx.push.notification_received".equals(action)) {
            subjectAbility.setIsNewMessage(true);
            GreenDaoManager.getInstance().getDaoSession().getSubjectAbilityDao()
                    .insertOrReplace(subjectAbility);
        } else {
            // With no activity on the stack, the application context starts the screen, and
            // Android then requires FLAG_ACTIVITY_NEW_TASK; otherwise the top activity launches it
            // in its own task.
            Intent intent = new Intent(activity == null ? AppInstance.getInstance().getContext() : activity, TeacherTestActivity.class);
            if (activity == null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppInstance.getInstance().getContext().startActivity(intent);
            } else {
                activity.startActivity(intent);
            }
        }
    }


}
