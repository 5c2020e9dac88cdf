/*
 * Handles "orderevent". The payload is parsed into a PayOrder, marked as new, stored with
 * insertOrReplace, and announced as "refresh_teacher_home" with 6. Unlike
 * AuthenticationEventHandler, a null args or parse result returns before the notification check,
 * so the type-3 background notification follows only a parsed order.
 */
package com.zero.xbzx.module.chat.socket.event;

import android.text.TextUtils;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.PayOrder;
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

/**
 * 收到支付订单事件
 */

public class PayOrderEventHandler extends SocketListener {


    @Override
    public String[] getEventNames() {
        return new String[]{"orderevent"};
    }

    @Override
    public void onEvent(String name, io.socket.client.Socket socketEvent, Object... args) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        Logger.debugObjects("SocketServerEvent", "收到服务端socket事件====", name);
        PayOrder payOrder = null;
        if (args != null) {
            JSONObject object = (JSONObject) args[0];
            payOrder = GsonCreator.getGson().fromJson(object.toString(), PayOrder.class);
        }
        // Returning here also skips the notification, which sits after the switch.
        if (payOrder == null) {
            return;
        }
        switch (name) {
            case "orderevent":
                Logger.debugObjects("SocketServerEvent", "收到支付订单消息==\n", Logger.formatJson(payOrder.toJson()));
                // The order is flagged before storage so that the saved row is already marked as
                // new.
                payOrder.setIsNewMessage(true);
                // An order whose key is already stored replaces that row instead of adding a
                // second one.
                GreenDaoManager.getInstance().getDaoSession().getPayOrderDao().insertOrReplace(payOrder);
                EventBus.getInstance().post(new Event("refresh_teacher_home", 6));
                break;
        }

        // This check runs for every parsed order, whether the app is showing the teacher home or
        // not.
        if (AppForegroundUtil.isAppInBackground()) {
            NotificationMessage message = new NotificationMessage(3);
            message.setTitle(AppInstance.getInstance().getContext().getString(R.string.app_name));
            message.setContent("您有新的系统消息，请查看！");
            UINotification.show(message);
        }
    }
}
