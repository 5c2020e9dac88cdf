/*
 * When notified, sets up chat: it registers a login-state subscriber on the event bus, registers
 * every push handler, and has the socket manager check its connection with true as the argument.
 */
package com.zero.xbzx.module.chat;

import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.callback.Callback;
import com.zero.xbzx.module.chat.push.PushHandlerRegistry;
import com.zero.xbzx.module.chat.socket.SocketManager;
import com.zero.xbzx.module.common.login.LoginStateSubscriber;

public class ChatModule implements Callback{
    private LoginStateSubscriber chatCache = new LoginStateSubscriber();
    @Override
    public void onNotify() {
        EventBus.getInstance().register(chatCache);
        PushHandlerRegistry.registerAll();
        SocketManager.getInstance().checkConnection(true);
    }
}
