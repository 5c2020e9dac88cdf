/*
 * Holds one instance of each of thirteen server-event handlers and hands them all to SocketManager
 * in a fixed order. The instances are static and built once at class load, so every connect passes
 * the same objects again. SocketManager.addListener skips an instance already in its list. Because
 * SocketListener.equals is identity, repeats are recognised by reference only.
 */
package com.zero.xbzx.module.chat.socket;

import com.zero.xbzx.module.chat.socket.event.AnswerEventHandler;
import com.zero.xbzx.module.chat.socket.event.AppealEventListener;
import com.zero.xbzx.module.chat.socket.event.AuthenticationEventHandler;
import com.zero.xbzx.module.chat.socket.event.BatchGroupEventHandler;
import com.zero.xbzx.module.chat.socket.event.GroupEventHandler;
import com.zero.xbzx.module.chat.socket.event.InviteBackEventHandler;
import com.zero.xbzx.module.chat.socket.event.MessageEventHandler;
import com.zero.xbzx.module.chat.socket.event.PayOrderEventHandler;
import com.zero.xbzx.module.chat.socket.event.QualityEventListener;
import com.zero.xbzx.module.chat.socket.event.SystemNotifyEventHandler;
import com.zero.xbzx.module.chat.socket.event.TeacherCertEventListener;
import com.zero.xbzx.module.chat.socket.event.TestMessageEventListener;
import com.zero.xbzx.module.chat.socket.event.TestResultEventListener;

public class SocketEventRegistry {
    /**
     * Never replaced after class load, so each call to registerAll re-adds these exact objects.
     */
    private static MessageEventHandler sessionListener = new MessageEventHandler();
    private static GroupEventHandler chatListener = new GroupEventHandler();
    private static AnswerEventHandler groupListener = new AnswerEventHandler();
    private static InviteBackEventHandler syncListener = new InviteBackEventHandler();
    private static SystemNotifyEventHandler ackListener = new SystemNotifyEventHandler();
    private static PayOrderEventHandler heartbeatListener = new PayOrderEventHandler();
    private static AppealEventListener reconnectListener = new AppealEventListener();
    private static AuthenticationEventHandler connectedListener = new AuthenticationEventHandler();
    private static TeacherCertEventListener timeoutListener = new TeacherCertEventListener();
    private static TestMessageEventListener errorListener = new TestMessageEventListener();
    private static TestResultEventListener disconnectListener = new TestResultEventListener();
    private static BatchGroupEventHandler unsentListener = new BatchGroupEventHandler();
    private static QualityEventListener newAnswerListener = new QualityEventListener();

    /**
     * Called on every socket connect, because disconnect empties SocketManager's listener list.
     * Calls made while the socket is null are dropped by addListener. Order decides which listener
     * is first checked against socket.hasListeners(name) in updateListenerEvents when two handlers report the
     * same event name.
     */
    public static void registerAll() {
        // After a reconnect the listener list starts empty, so every call here adds and binds
        // again. A second registerAll within one connection finds each instance through contains
        // and changes nothing.
        SocketManager.getInstance().addListener(sessionListener);
        SocketManager.getInstance().addListener(chatListener);
        SocketManager.getInstance().addListener(groupListener);
        SocketManager.getInstance().addListener(syncListener);
        SocketManager.getInstance().addListener(ackListener);
        SocketManager.getInstance().addListener(heartbeatListener);
        SocketManager.getInstance().addListener(reconnectListener);
        SocketManager.getInstance().addListener(connectedListener);
        SocketManager.getInstance().addListener(timeoutListener);
        SocketManager.getInstance().addListener(errorListener);
        SocketManager.getInstance().addListener(disconnectListener);
        SocketManager.getInstance().addListener(unsentListener);
        // Registered last, so any event name this handler shares with an earlier one is already
        // bound and never reaches it.
        SocketManager.getInstance().addListener(newAnswerListener);
    }
}
