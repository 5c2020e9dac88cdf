/*
 * Handles the "testresultevent" socket push. The first argument is parsed into a SubjectAbility,
 * which is marked as new, written to the local GreenDao table and announced on the event bus. A
 * notification follows if the app is in the background.
 */
package com.zero.xbzx.module.chat.socket.event;

import android.text.TextUtils;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.user.model.SubjectAbility;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.common.util.AppForegroundUtil;
import com.zero.xbzx.module.chat.socket.SocketListener;
import com.zero.xbzx.ui.notification.NotificationMessage;
import com.zero.xbzx.ui.notification.UINotification;

import org.json.JSONObject;

public class TestResultEventListener extends SocketListener {



    /**
     * The only event name registered by this listener.
     */
    @Override
    public String[] getEventNames() {
        return new String[]{
                "testresultevent"
        };
    }

    @Override
    public void onEvent(String event, io.socket.client.Socket socketEvent, Object... objs) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        Logger.debugObjects("SocketServerEvent", "收到服务端socket能力测试结果消息相关事件====", event);
        // Only objs[0] is read, and the cast assumes it is a JSONObject.
        if (null != objs) {
            JSONObject object = (JSONObject) objs[0];
            SubjectAbility ability = GsonCreator.getGson().fromJson(object.toString(), SubjectAbility.class);
            if (ability == null) {
                return;
            }

            Logger.debugObjects("SocketServerEvent", "收到能力测试结果消息", "\n", ability.toJson());
            ability.setIsNewMessage(true);
            // insertOrReplace replaces a stored result with the same key, so a repeated push
            // updates the row instead of duplicating it.
            GreenDaoManager.getInstance().getDaoSession().getSubjectAbilityDao().insertOrReplace(ability);
            EventBus.getInstance().post(new Event("refresh_teacher_home", 5));

            // This check is inside the argument block, so a notification appears only after a
            // result has been stored.
            if (AppForegroundUtil.isAppInBackground()) {
                NotificationMessage message = new NotificationMessage(3);
                message.setTitle(AppInstance.getInstance().getContext().getString(R.string.app_name));
                message.setContent("您有新的系统消息，请查看！");

                UINotification.show(message);
            }

        }
    }
}
