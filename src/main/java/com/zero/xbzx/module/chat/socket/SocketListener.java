/*
 * Base for chat-server event handlers: each one names its events and receives them with the
 * socket. Equality is fixed to identity.
 */
package com.zero.xbzx.module.chat.socket;

import io.socket.client.Socket;

/**
 * chat server 消息监听器,通过{@link SocketManager#addListener(SocketListener)}注册.
 *
 */
public abstract class SocketListener {
    
    public abstract String[] getEventNames();
    
    public abstract void onEvent(String eventName, Socket socket, Object... args);

    /**
     * Final, so subclasses cannot change how SocketManager's contains check finds duplicates.
     */
    @Override
    public final boolean equals(Object obj) {
        return super.equals(obj);
    }
}
