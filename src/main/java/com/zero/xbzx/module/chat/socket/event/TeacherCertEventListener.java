/*
 * Handles the "teachercertevent" socket push. The first argument is parsed into an
 * AoTeacherCertification, which is marked as new, stored in the local GreenDao table and announced
 * on the event bus. A notification is shown if the app is in the background.
 */
package com.zero.xbzx.module.chat.socket.event;

import android.text.TextUtils;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.user.model.AoTeacherCertification;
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

public class TeacherCertEventListener extends SocketListener {




    /**
     * The only event name registered by this listener.
     */
    @Override
    public String[] getEventNames() {
        return new String[]{
                "teachercertevent"
        };
    }

    @Override
    public void onEvent(String event, io.socket.client.Socket socketEvent, Object... objs) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        Logger.debugObjects("SocketServerEvent", "收到服务端socket教师认证处理结果消息相关事件====", event);
        // Parsing and storing happen only when arguments are present, and only objs[0] is used,
        // cast as a JSONObject.
        if (null != objs) {
            JSONObject object = (JSONObject) objs[0];
            AoTeacherCertification cert = GsonCreator.getGson().fromJson(object.toString(), AoTeacherCertification.class);
            if (cert == null) {
                return;
            }

            Logger.debugObjects("SocketServerEvent", "收到教师认证处理结果消息", "\n", cert.toJson());
            cert.setIsNewMessage(true);
            // insertOrReplace overwrites a stored certification with the same key instead of
            // adding a second row.
            GreenDaoManager.getInstance().getDaoSession().getAoTeacherCertificationDao().insertOrReplace(cert);
            EventBus.getInstance().post(new Event("refresh_teacher_home", 4));

        }

        // This check sits outside the argument block. A null payload returns before reaching it,
        // but a null objs array still reaches it.
        if (AppForegroundUtil.isAppInBackground()) {
            NotificationMessage message = new NotificationMessage(3);
            message.setTitle(AppInstance.getInstance().getContext().getString(R.string.app_name));
            message.setContent("您有新的系统消息，请查看！");

            UINotification.show(message);
        }
    }
}
