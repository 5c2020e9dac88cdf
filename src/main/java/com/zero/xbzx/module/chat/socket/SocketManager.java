/*
 * Keeps one socket.io connection to the chat server for the logged-in user and routes server
 * events to registered SocketListener objects. initSocket builds the URL from login data, adds
 * cookie handling to each transport, starts a 15-second heartbeat on its own HandlerThread and
 * then connects. Each heartbeat calls checkConnection(true), which rebuilds, reconnects or pings
 * the socket, each under a time throttle. On connect, handlers are registered, sync requests are
 * sent and queued UnSendMessageInfo rows are re-sent. Disconnect, connect errors and timeouts drop
 * the socket and its listener list, and messages sent while offline are stored for later.
 */
package com.zero.xbzx.module.chat.socket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.zero.xbzx.api.chat.model.ConnectMessage;
import com.zero.xbzx.api.chat.model.UnSendMessageInfo;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.chat.model.message.ChatMessage;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.common.okhttp.cookie.store.SPCookieStore;
import com.zero.xbzx.greendao.gen.UnSendMessageInfoDao;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.login.prefs.LoginPrefs;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.engineio.client.Transport;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * socket 连接管理类.
 *
 */
public class SocketManager {
    private static final String TAG = "SocketManager";
    /**
     * Single shared instance. The static lock guards socket, listeners and heartbeat state.
     */
    private static final SocketManager INSTANCE = new SocketManager();
    private static final Object lock = new Object();

    /**
     * Kept so disconnect can remove cookies for the same URL the socket used.
     */
    private String socketUrl;
    /**
     * Last value from the server's heartevent. sendConnectedEvent seeds it with the local clock
     * when it is 0 and sets it back to 0 after forcing a reconnect.
     */
    private long serverTime;
    /**
     * Null before initSocket and after disconnect. checkConnection treats null as "rebuild" and
     * non-null but unconnected as "retry connect".
     */
    private Socket socket;
    private List<SocketListener> listeners = new Vector<>(8); // 收集所有的已注册的事件监听器
    /**
     * Thread and handler for the heartbeat. stopHeartbeat quits the old pair, and initSocket
     * replaces both on each call.
     */
    private HandlerThread handlerThread;
    private Handler beatHandler;
    /**
     * Shared by the 5-second throttles on retrying socket.connect() and on the periodic connected event.
     */
    private long lastConnectAttempt = 0;
    /**
     * Time of the last rebuild started by checkConnection, which limits rebuilds to one per 10
     * seconds. reconnect bypasses it and does not update it.
     */
    private long lastInitTime=0;
    private SocketManager() {
    }

    public static SocketManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns early when not logged in, leaving socket null. The lock is reentrant, so callers
     * that already hold it, such as checkConnection and reconnect, can call this safely.
     */
    private void initSocket() {
        if (!LoginPrefs.isLoggedIn()) return;
        synchronized (lock) {
            try {
                String username = LoginPrefs.getUserName();
                // deptId is 2 for the student app and 1 otherwise, e.g. user "u", token "t",
                // student app gives "<socketUrl>?username=u&access_token=t&&deptId=2".
                socketUrl = String.format(Locale.getDefault(), "%s?username=%s&access_token=%s&&deptId=%d",
                        AppConfig.getSocketUrl(), username, LoginPrefs.getAccessToken(), AppConfig.isStudentApp() ? 2 : 1);
                io.socket.client.IO.Options options = new io.socket.client.IO.Options();
                // forceNew makes the library build a fresh Manager instead of reusing a cached one
                // for this URL, so an old socket and a new one never share a connection.
                options.forceNew = true;
                socket = io.socket.client.IO.socket(socketUrl, options);
                // Reset so the first retry from checkConnection on this new socket is not
                // throttled by an attempt made on the previous one.
                lastConnectAttempt = 0;

                // Hooked before connect so the very first transport already carries stored
                // cookies.
                registerTransport(socketUrl);
                Logger.debugObjects(TAG, "connect to  server ==uri===", AppConfig.getSocketUrl(), "\n");
                // Quits any earlier heartbeat thread before starting a new one, so repeated init
                // calls do not stack tick loops.
                stopHeartbeat();
                handlerThread = new HandlerThread("SocketThread");
                handlerThread.start();
                // Each tick checks the connection and then reschedules itself. The loop ends only
                // when stopHeartbeat removes pending messages and quits the thread.
                beatHandler = new Handler(handlerThread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        checkConnection(true);
                        Logger.debug(TAG, "socket beat====");
                        sendEmptyMessageDelayed(HEART_AND_CHECK, TimeUnit.SECONDS.toMillis(HEART_AND_CHECK_DELAY));
                    }
                };
                // 启动消息
                beatHandler.sendEmptyMessageDelayed(HEART_AND_CHECK, TimeUnit.SECONDS.toMillis(HEART_AND_CHECK_DELAY));
                // Events are bound before connect so the connect event cannot fire without a
                // handler.
                registerSocketEvents();
                socket.connect();
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Skips silently if HttpUrl cannot parse the URL or the socket is null. The "transport" event
     * fires on the socket's Manager each time a transport is created, such as polling and then
     * websocket.
     */
    private void registerTransport(final String urlString) {
        // binding a transport callback.
        synchronized (lock) {
            // 获取一个Http跟路径URL网址链接的
            HttpUrl baseUrl = HttpUrl.parse(urlString);
            if (baseUrl == null) return;
            if (socket == null) return;
            socket.io().on("transport", args -> bindTransportHeaders(baseUrl, args));
        }
    }

    private static void bindTransportHeaders(HttpUrl baseUrl, Object[] args) {
        // args[0] is the new Transport; both header hooks use the same base URL for cookie lookup.
        Transport transport = (Transport) args[0];
        transport.on("requestHeaders", args1 -> addCookieHeader(baseUrl, args1));
        transport.on("responseHeaders", args1 -> saveResponseCookies(baseUrl, args1));
    }

    // Adds cookie header to request.
    @SuppressWarnings("unchecked")
    private static void addCookieHeader(HttpUrl baseUrl, Object[] args) {
        // args[0] is the outgoing header map. Its Cookie entry is replaced with one string per
        // stored cookie, or with an empty list when none are stored.
        Map<String, List<String>> headers = (Map<String, List<String>>) args[0];
        List<String> cookieList = new ArrayList<>();
        for (Cookie cookie : SPCookieStore.getSPCookieStore().getCookie(baseUrl))
            cookieList.add(cookie.toString());

        headers.put("Cookie", cookieList);
    }

    // Save response cookies to local storage.
    @SuppressWarnings("unchecked")
    private static void saveResponseCookies(HttpUrl baseUrl, Object[] args) {
        Map<String, List<String>> headers = (Map<String, List<String>>) args[0];
        if (headers == null) return;
        List<String> setCookies = headers.get("Set-Cookie");
        if (setCookies == null) return;

        // Each Set-Cookie value is parsed against the base URL, and values that fail to parse are
        // skipped. If none parse, cookies stays null and is still passed to saveCookie.
        int size = setCookies.size();
        List<Cookie> cookies = null;
        Cookie cookie;
        for (int i = 0; i < size; ++i) {
            cookie = Cookie.parse(baseUrl, setCookies.get(i));
            if (cookie != null) {
                if (cookies == null) cookies = new ArrayList<>();
                cookies.add(cookie);
            }
        }
        SPCookieStore.getSPCookieStore().saveCookie(baseUrl, cookies);
    }

    /**
     * Binds the four lifecycle events plus the server's heartevent; does nothing when socket is
     * null.
     */
    private void registerSocketEvents() {
        synchronized (lock) {
            // 连接成功的事件
            if (socket != null) {
                socket.on("connect", this::onConnected);
                socket.on("disconnect", this::onDisconnected);
                socket.on("connect_error", this::onConnectError);
                socket.on("connect_timeout", this::onConnectTimeout);
                socket.on("heartevent", this::onHeartbeat);
            }
        }
    }

    /**
     * Handlers are bound before any request is emitted, so replies to the connectedevent (sync=1),
     * sync and new-answer requests find bound event names. Queued messages are re-sent last.
     */
    private void onConnected(Object[] args) {
        SocketEventRegistry.registerAll();// 注册服务端事件监听
        sendConnectedEvent(true);
        sendSyncEvent(true);
        sendNewAnswerSync();
        resendUnsentMessages();
        Logger.debug(TAG, "socket  connect success==");

    }

    /**
     * Only the socket is dropped here. The heartbeat keeps running, and a later tick rebuilds the
     * socket through checkConnection once the 10-second init throttle allows.
     */
    private void onDisconnected(Object[] args) {
        disconnect();
        Logger.debug(TAG, "socket  disconnect==");
    }

    private void onConnectError(Object[] args) {
        Logger.debug(TAG, "socket  connect error==");
        disconnect();
    }

    private void onConnectTimeout(Object[] args) {

        Logger.debug(TAG, "socket  connect timeout ==");
        disconnect();
    }

    /**
     * args[0] is cast to long, so a payload that is not a Long throws ClassCastException. The
     * value feeds the drift check in sendConnectedEvent.
     */
    private void onHeartbeat(Object[] args) {
        Logger.debugObjects(TAG, "socket  heart beat feedback ==", args[0]);
        serverTime = (long) args[0];
    }

    /**
     * With connect=true it takes one of three paths by socket state. For example, with a connected
     * socket and a last attempt 3 s ago it does nothing, but at 6 s ago it sends connectedevent
     * with sync=0. connect=false tears down both the socket and the heartbeat.
     */
    public void checkConnection(boolean connect) {
        synchronized (lock) {
            long current = System.currentTimeMillis();
            if (connect) {
                if (socket == null) {
                    // 十秒只能初始化一次
                    if(current-lastInitTime>TimeUnit.SECONDS.toMillis(10)){
                        // Updated even when initSocket returns early because the user is logged
                        // out, so the next try also waits 10 seconds.
                        lastInitTime=current;
                        initSocket();
                        Logger.debug(TAG, "更改socket 状态 初始化socket");

                    }
                  
                } else if (!socket.connected()) {
                    // socketd对象存在但未连接, 则五秒后再次连接
                    if (current - lastConnectAttempt > TimeUnit.SECONDS.toMillis(5)) { // 五秒只能连接一次
                        // Shares lastConnectAttempt with the ping branch below, so a connect retry
                        // and a connected ping each restart the same 5-second window.
                        lastConnectAttempt = current;
                        socket.connect();

                    }
                } else {
                    // socket已经连接,则向服务器端发送socket消息
                    if (current - lastConnectAttempt > TimeUnit.SECONDS.toMillis(5)) { // 五秒只能发送一次
                        lastConnectAttempt = current;
                        sendConnectedEvent(false);
                    }
                }
            } else {
                // With the heartbeat stopped, the socket comes back only through reconnect or a
                // later checkConnection(true), which sendMessage also triggers while offline.
                disconnect();
                stopHeartbeat();

            }
        }
    }

    // 断开socket连接,并且清除已经注册的监听器
    private void disconnect() {
        synchronized (lock) {
            if (socket != null) {
                // A URL that HttpUrl cannot parse yields null, and cookie removal is then skipped.
                HttpUrl baseUrl = HttpUrl.parse(socketUrl);
                if (baseUrl != null && !LoginPrefs.isLoggedIn()) // 未登录时清除cookie
                    SPCookieStore.getSPCookieStore().removeCookie(baseUrl);

                listeners.clear();
                socket.off(); // the old socket's late "disconnect" must not tear down the next one
                socket.disconnect();
                // Null socket makes the next checkConnection(true) rebuild through initSocket.
                socket = null;
            }
        }
    }

    // 停止之前的连接, 并重新进行连接
    public void reconnect() {
        Logger.debug(TAG, "清除之前连接并重新建立连接 初始化socket");

        // Rebuilds at once, without the 10-second throttle, and leaves lastInitTime unchanged.
        synchronized (lock) {
            disconnect();
            stopHeartbeat();
            initSocket();
        }
    }

    /**
     * Ignored while socket is null, which is why handlers are re-added on each connect. Duplicates
     * are detected by reference through the final equals.
     */
    void addListener(SocketListener listener) {
        synchronized (lock) {
            if (socket != null && listener != null) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                    updateListenerEvents(listener, true);
                }
            }
        }
    }

    /**
     * Binds at most one socket handler per event name. If a name is already bound, this listener
     * is not bound for it, so the earliest-registered listener owns a shared name. The off branch
     * removes every handler for the name, including ones bound for other listeners.
     */
    private void updateListenerEvents(SocketListener listener, boolean on) {
        synchronized (lock) {
            for (String name : listener.getEventNames()) {
                if (on) {
                    if (!socket.hasListeners(name))
                        socket.on(name, args -> dispatchEvent(listener, name, args));

                } else {
                    if (socket.hasListeners(name))
                        socket.off(name);

                }
            }
        }
    }

    private void dispatchEvent(SocketListener listener, String event, Object[] args) {
        // Passes the socket field as it is when the event arrives, not the one the binding was
        // made on.
        listener.onEvent(event, socket, args);
    }

    /**
     * Only for chatevent and testchatevent is the JSON parsed to obtain the AoMessage whose send
     * state is saved: 0 when emitted, 2 when queued. Other events are emitted or queued without
     * touching the message store.
     */
    public void sendMessage(String event, String json) {
        synchronized (lock) {
            // 判断调用的是聊服务端的哪个消息,获取里面的AoMessage对象
            AoMessage message = null;
            //A.equals(B),A可以不为空，为空也不会报错
            if ("chatevent".equals(event) || "testchatevent".equals(event)) {
                ChatMessage chatMessage = GsonCreator.getGson().fromJson(json, ChatMessage.class);
                message = (AoMessage) chatMessage.getContent();
            }
            if (socket != null && socket.connected()) {
                Logger.debugObjects(TAG, "向服务端发送socket消息-------：\n", Logger.formatJson(json));
                try {
                    socket.emit(
                            event,
                            new JSONObject(json),
                            (Ack) SocketManager::onMessageSent);

                    if (message != null) {
                        // Set to 0 as soon as emit is called, before any ack; the ack callback
                        // only logs.
                        message.setSendState(0);
                        ChatMessageManager.getInstance().getMessageStore().saveMessage(message);
                        // Without an id, no queued row is removed for this message.
                        if (!TextUtils.isEmpty(message.getId()))
                            GreenDaoManager.getInstance().getDaoSession().getUnSendMessageInfoDao().queryBuilder().where(UnSendMessageInfoDao.Properties.messageId.eq(message.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
                    }
                } catch (JSONException e) {
                    // Invalid JSON is only logged; the message is neither sent nor queued.
                    e.printStackTrace();
                }
            } else {// 增加未发送成功的消息记录
                // Queued for non-chat events too, in which case messageId stays unset.
                UnSendMessageInfo unSendMessageInfo = new UnSendMessageInfo();
                if (message != null) {
                    message.setSendState(2);
                    ChatMessageManager.getInstance().getMessageStore().saveMessage(message);
                    unSendMessageInfo.setMessageId(message.getId());
                }
                // CreateTime drives the oldest-first order used by resendUnsentMessages.
                unSendMessageInfo.setCreateTime(System.currentTimeMillis());
                unSendMessageInfo.setSocketEvent(event);
                unSendMessageInfo.setMessage(json);
                GreenDaoManager.getInstance().getDaoSession().getUnSendMessageInfoDao().insertOrReplace(unSendMessageInfo);
                // Called while holding the lock, which checkConnection re-enters.
                checkConnection(true);
            }
        }
    }

    private static void onMessageSent(Object[] args) {
        Logger.debugObjects(TAG, "send message==", args);
    }

    /**
     * A null or empty groupId returns before locking. When not connected, nothing is sent or
     * queued. The payload key is answerId in the student app and groupId otherwise.
     */
    public void sendGroupMessage(String event, String groupId) {
        if (TextUtils.isEmpty(groupId)) return;
        synchronized (lock) {
            if (socket != null && socket.connected()) {
                try {
                    Logger.debugObjects(TAG, "向服务端发送分组同步socket消息-------：\n", groupId);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.putOpt(AppConfig.isStudentApp() ? "answerId" : "groupId", groupId);
                    socket.emit(
                            event,
                            jsonObject,
                            (Ack) SocketManager::onGroupMessageSent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private static void onGroupMessageSent(Object[] args) {
        Logger.debugObjects(TAG, "send group message==", args);
    }

    /**
     * Connectivity is re-checked for each row, and each row is deleted right after emit without
     * waiting for its ack. Rows skipped while disconnected stay for the next connect.
     */
    private void resendUnsentMessages() {
        synchronized (lock) {
            UnSendMessageInfoDao unSendMessageInfoDao = GreenDaoManager.getInstance().getDaoSession().getUnSendMessageInfoDao();
            // Oldest first, so queued messages are re-sent in the order they were written.
            List<UnSendMessageInfo> unSendMessageInfos = unSendMessageInfoDao.queryBuilder().orderAsc(UnSendMessageInfoDao.Properties.CreateTime).list();
            UnSendMessageInfo item;
            for (int i = 0, length = unSendMessageInfos.size(); i < length; i++) {
                item = unSendMessageInfos.get(i);
                if (socket != null && socket.connected()) {
                    Logger.debugObjects(TAG, "向服务端发送未发送成功socket消息-------：\n", Logger.formatJson(item.getMessage()));
                    try {
                        socket.emit(
                                item.getSocketEvent(),
                                new JSONObject(item.getMessage()),
                                (Ack) SocketManager::onResendAcked);
                        // A row whose JSON fails to parse throws before this delete, so it stays
                        // queued and is tried again on every connect.
                        unSendMessageInfoDao.deleteByKey(item.getId());

                        String event = item.getSocketEvent();
                        if ("chatevent".equals(event) || "testchatevent".equals(event)) {
                            ChatMessage chatMessage = GsonCreator.getGson().fromJson(item.getMessage(), ChatMessage.class);
                            AoMessage message = (AoMessage) chatMessage.getContent();
                            // Marks the stored copy as sent, matching the connected path of
                            // sendMessage.
                            message.setSendState(0);
                            ChatMessageManager.getInstance().getMessageStore().saveMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    private static void onResendAcked(Object[] args) {
        Logger.debugObjects(TAG, "send message==", args);
    }

    // 通知chat server 连接已经建立
    private void sendConnectedEvent(boolean sync) {
        // With sync=1 it adds deptId (1 for the student app, 2 otherwise) and the username. Only
        // local time running ahead of serverTime is checked. For example, serverTime 1,000,000 ms
        // and now 1,090,000 ms gives 90,000 > 60,000, which triggers a reconnect instead of the
        // emit. If no heartevent arrives, serverTime stays at its seed, so a ping more than a
        // minute later reconnects.
        synchronized (lock) {
            if (socket != null && socket.connected()) {
                ConnectMessage connect = new ConnectMessage();
                connect.setSync(sync ? 1 : 0);
                if (sync) {
                    connect.setDeptId(AppConfig.isStudentApp() ? 1 : 2);
                    connect.setUsername(LoginPrefs.getUserName());
                }
                connect.setTimestamp(System.currentTimeMillis());
                if (serverTime == 0) serverTime = connect.getTimestamp();
                if (connect.getTimestamp() - serverTime > TimeUnit.MINUTES.toMillis(1)) {
                    // 如果服务器的时间和手机的时间相差大于一分钟,则重新初始化socket
                    reconnect();
                    // Cleared so the next ping on the new socket seeds serverTime from the local
                    // clock again.
                    serverTime = 0;
                } else {
                    try {
                        socket.emit(
                                "connectedevent",
                                new JSONObject(connect.toJson()),
                                (Ack) SocketManager::noOp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The event name depends on the app type, and sync is sent as 1 or 0.
     */
    private void sendSyncEvent(boolean sync) {
        synchronized (lock) {
            if (socket != null && socket.connected()) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.putOpt("sync", sync ? 1 : 0);
                    socket.emit(AppConfig.isStudentApp() ? "answersyncevent" : "groupsyncevent",
                            obj,
                            (Ack) SocketManager::onSyncSent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private static void onSyncSent(Object[] args) {
        Logger.debug(TAG, "send socket  group sync message==");
    }

    private void sendNewAnswerSync() {
        // Student app only; the event is emitted with a null payload.
        if (!AppConfig.isStudentApp()) return;
        synchronized (lock) {
            if (socket != null && socket.connected()) {
                socket.emit("newanswersyncevent", null, (Ack) SocketManager::onNewAnswerSynced);
            }

        }
    }

    private static void onNewAnswerSynced(Object[] args) {
        Logger.debug(TAG, "send new answer  sync message==");
    }

    /**
     * Removes every pending tick and quits the thread once its queue drains. The fields are left
     * set, and initSocket replaces them.
     */
    private void stopHeartbeat() {
        synchronized (lock) {
            if (beatHandler != null) {
                beatHandler.removeCallbacksAndMessages(null);
            }
            if (handlerThread != null) {
                handlerThread.quitSafely();
            }
        }
    }

    /**
     * Ack for connectedevent; the reply is ignored.
     */
    private static void noOp(Object[] args) {
    }

    /**
     * What code of each tick; handleMessage does not check it.
     */
    private static final int HEART_AND_CHECK = 1001; // 心跳和检查消息.
    /**
     * In seconds; converted to milliseconds when scheduling.
     */
    private static final int HEART_AND_CHECK_DELAY = 15; // 心跳和检查消息发送间隔.
}
