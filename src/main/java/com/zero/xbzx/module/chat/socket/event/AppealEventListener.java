/*
 * Handles the "appealevent" socket push. The first argument is parsed from JSON into an
 * AoStudentAppeal with Gson. The record is marked as new and written to the local GreenDao table,
 * and two event-bus events are posted so listening screens can update. A notification follows when
 * the app is in the background.
 */
package com.zero.xbzx.module.chat.socket.event;

import android.text.TextUtils;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.refunk.AoStudentAppeal;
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

public class AppealEventListener extends SocketListener {



    /**
     * The only event name registered by this listener.
     */
    @Override
    public String[] getEventNames() {
        return new String[]{
                "appealevent"
        };
    }

    @Override
    public void onEvent(String event, io.socket.client.Socket socketEvent, Object... objs) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        Logger.debugObjects("SocketServerEvent", "收到服务端socket退款相关事件====", event);
        AoStudentAppeal appeal = null;
        // Only objs[0] is read, and the cast assumes the socket library delivers it as a
        // JSONObject.
        if (null != objs) {
            JSONObject object = (JSONObject) objs[0];
            appeal = GsonCreator.getGson().fromJson(object.toString(), AoStudentAppeal.class);
        }

        // A missing payload ends handling before anything is stored, posted or notified.
        if (appeal == null) {
            return;
        }


        switch (event) {
            case "appealevent": {
                Logger.debugObjects("SocketServerEvent", "收到退款相关消息==\n", Logger.formatJson(appeal.toJson()));
                appeal.setIsNewMessage(true);
                // insertOrReplace overwrites any stored row with the same key, so a repeated push
                // does not create a duplicate.
                GreenDaoManager.getInstance().getDaoSession().getAoStudentAppealDao().insertOrReplace(appeal);
                EventBus.getInstance().post(new Event("ask_refund_about", appeal));
                EventBus.getInstance().post(new Event("refresh_teacher_home", 3));
                break;
            }
        }

        // The notification is shown only while the app is backgrounded. In the foreground the
        // event-bus posts above are the only signal.
        if (AppForegroundUtil.isAppInBackground()) {
            NotificationMessage message = new NotificationMessage(3);
            message.setTitle(AppInstance.getInstance().getContext().getString(R.string.app_name));
            message.setContent("您有新的系统消息，请查看！");

            UINotification.show(message);
        }
    }
}
