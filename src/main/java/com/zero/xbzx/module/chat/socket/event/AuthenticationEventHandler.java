/*
 * Handles "authenticationevent". The payload is parsed into an AoAuthentication, flagged as new,
 * saved through the GreenDao session with insertOrReplace, and announced with a
 * "refresh_teacher_home" event carrying 1. A type-3 notification is shown whenever the app is in
 * the background, even when args was null and nothing was stored.
 */
package com.zero.xbzx.module.chat.socket.event;

import android.text.TextUtils;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.user.model.AoAuthentication;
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

public class AuthenticationEventHandler extends SocketListener{

    @Override
    public String[] getEventNames() {
        return new String[]{"authenticationevent"};
    }

    @Override
    public void onEvent(String name, io.socket.client.Socket socketEvent, Object... args) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        Logger.debugObjects("SocketServerEvent", "收到服务端socket实名认证处理结果消息相关事件====", name);
        // With null args the storage step is skipped but the background notification below still
        // runs; a null parse result returns before both.
        if(args!=null){
            JSONObject object = (JSONObject) args[0];
            AoAuthentication aoAuthentication = GsonCreator.getGson().fromJson(object.toString(), AoAuthentication.class);
            if (aoAuthentication == null) {
                return;
            }
            Logger.debugObjects("SocketServerEvent", "收到实名认证处理结果消息", "\n", aoAuthentication.toJson());
            // The flag is set before saving so that the stored row is already marked as new.
            aoAuthentication.setIsNewMessage(true);
            // With insertOrReplace, a record whose key already exists replaces the stored row
            // instead of being added a second time.
            GreenDaoManager.getInstance().getDaoSession().getAoAuthenticationDao().insertOrReplace(aoAuthentication);
            // PayOrderEventHandler and SystemNotifyEventHandler post the same event name with 6
            // and 2 instead of 1.
            EventBus.getInstance().post(new Event("refresh_teacher_home", 1));
        }

        if (AppForegroundUtil.isAppInBackground()) {
            NotificationMessage message = new NotificationMessage(3);
            message.setTitle(AppInstance.getInstance().getContext().getString(R.string.app_name));
            message.setContent("您有新的系统消息，请查看！");
            UINotification.show(message);
        }

    }
}
