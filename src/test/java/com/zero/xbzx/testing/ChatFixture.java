package com.zero.xbzx.testing;

import com.zero.xbzx.module.chat.socket.SocketManager;

import org.robolectric.util.ReflectionHelpers;

import io.socket.client.Socket;

/**
 * The app's socket session (a process singleton) opened and closed per test, for the chat and socket tests.
 */
public final class ChatFixture {
    private ChatFixture() {
    }

    public static Socket socket() {
        return ReflectionHelpers.getField(SocketManager.getInstance(), "socket");
    }

    public static boolean connected() {
        Socket s = socket();
        return s != null && s.connected();
    }

    /** Clears the 10 s init window a previous test may have left, as in a fresh process. */
    public static void resetThrottle() {
        ReflectionHelpers.setField(SocketManager.getInstance(), "lastInitTime", 0L);
    }

    /** Keeps the socket down for now, as inside the 10 s init window. */
    public static void holdOffline() {
        SocketManager.getInstance().checkConnection(false);
        ReflectionHelpers.setField(SocketManager.getInstance(), "lastInitTime", System.currentTimeMillis());
    }

    /** Opens the logged-in user's socket session and waits until it is connected. */
    public static void connect() {
        resetThrottle();
        SocketManager.getInstance().checkConnection(true);
        MainLooperWait.until("socket connected", ChatFixture::connected);
    }

    public static void closeSocket() {
        SocketManager.getInstance().checkConnection(false);
    }
}
