/*
 * Handles "notifyevent". The payload is parsed into a SystemNotify, marked as new, stored with
 * insertOrReplace, and announced as "refresh_teacher_home" with 2. The type-3 background
 * notification sits inside the args check, so it follows only a stored notice; a null args or
 * parse result shows nothing.
 */
package com.zero.xbzx.module.chat.socket.event;

import android.text.TextUtils;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.user.model.SystemNotify;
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

public class SystemNotifyEventHandler extends SocketListener{

    @Override
    public String[] getEventNames() {
        return new String[]{"notifyevent"};
    }

    @Override
    public void onEvent(String name, io.socket.client.Socket socketEvent, Object... args) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        Logger.debugObjects("SocketServerEvent", "收到服务端socket系统通知相关事件====", name);
        if(args!=null){
            JSONObject object = (JSONObject) args[0];
            SystemNotify systemNotify = GsonCreator.getGson().fromJson(object.toString(), SystemNotify.class);
            // A null result returns before storage, the event and the notification.
            if (systemNotify == null) {
                return;
            }
            Logger.debugObjects("SocketServerEvent", "收到系统消息消息", "\n", systemNotify.toJson());
            // The notice is flagged before the insert so that the saved row keeps the new-message
            // mark.
            systemNotify.setIsNewMessage(true);
            // A notice with an already stored key replaces that row instead of duplicating it.
            GreenDaoManager.getInstance().getDaoSession().getSystemNotifyDao().insertOrReplace(systemNotify);
            EventBus.getInstance().post(new Event("refresh_teacher_home", 2));
            // The notification appears only in the background, with the same title and text as the
            // authentication and order handlers.
            if (AppForegroundUtil.isAppInBackground()) {
                NotificationMessage message = new NotificationMessage(3);
                message.setTitle(AppInstance.getInstance().getContext().getString(R.string.app_name));
                message.setContent("您有新的系统消息，请查看！");
                UINotification.show(message);
            }

        }

    }
}
