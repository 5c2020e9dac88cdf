/*
 * Turns each login-state event into session setup or teardown, based on the event's single boolean
 * argument. On logout it resets chat message state and clears chat reminders, and on login it
 * opens the database. Outside the parent app it also asks the socket manager to check its
 * connection for the new state.
 */
package com.zero.xbzx.module.common.login;

import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.reminder.ChatReminderPrefs;
import com.zero.xbzx.module.chat.socket.SocketManager;

/**
 * 登录状态改变通知接收
 */

public class LoginStateSubscriber extends EventSubscriber {
    @Override
    public void onEvent(Event event) {
        if (event == null) {
            return;
        }
        // Events whose argument count is not exactly one are ignored, and the one argument is cast
        // to boolean below.
        if (event.getArgs().length != 1) {
            return;
        }
        boolean isLogin = (boolean) event.getArgs()[0];
        if (!AppConfig.isParentApp()) {
            SocketManager.getInstance().checkConnection(isLogin);
        }
        if (!isLogin) {
            ChatMessageManager.getInstance().reset();
            ChatReminderPrefs.clearReminders();
        } else {
            GreenDaoManager.getInstance().open();
        }
    }

    @Override
    public String getTag() {
        return "login_state_change";
    }
}
