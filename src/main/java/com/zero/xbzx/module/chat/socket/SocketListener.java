package com.zero.xbzx.module.chat.socket;

import a.b.b.e;

/**
 * chat server 消息监听器,通过{@link SocketManager#addListener(SocketListener)}注册.
 *
 */
public abstract class SocketListener {
    
    public abstract String[] getEventNames();
    
    public abstract void onEvent(String eventName, e socket, Object... args);

    /**
     * Equality is final and identity-based, so addListener rejects only the same instance.
     */
    @Override
    public final boolean equals(Object obj) {
        return super.equals(obj);
    }
}
