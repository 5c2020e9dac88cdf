package com.zero.xbzx.testing;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.socket.SocketManager;
import com.zero.xbzx.module.login.prefs.LoginPrefs;

import org.json.JSONObject;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The app's socket session (a process singleton) opened and closed per test, and a question taken by
 * a second user, for the chat and socket tests.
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
        // a socket the app opened at its start for the user of an earlier test in this JVM is closed first
        closeSocket();
        resetThrottle();
        SocketManager.getInstance().checkConnection(true);
        MainLooperWait.until("socket connected", ChatFixture::connected);
        // the server joins the user's room in its connect listener, a moment after the client sees the connect
        MainLooperWait.until("socket joined", () -> Backend.get().online(LoginPrefs.getUserName()));
    }

    /**
     * The message store is a singleton that drops a load while one is pending; a load left pending when an earlier
     * test's main looper was reset would never finish in this JVM, so it is cleared as a new process starts with none.
     */
    public static void noPendingLoad() {
        ReflectionHelpers.setField(ChatMessageManager.getInstance().getMessageStore(), "syncDisposable", null);
    }

    public static void closeSocket() {
        SocketManager.getInstance().checkConnection(false);
    }

    public static void close(Taken t) {
        if (t != null && t.answerer != null) t.answerer.disconnect();
        closeSocket();
    }

    /** Subscribes to a bus tag and collects each event's first argument (or the tag when it has none). */
    public static List<Object> onBus(String tag) {
        List<Object> seen = new CopyOnWriteArrayList<>();
        EventBus.getInstance().register(new EventSubscriber() {
            public String getTag() {
                return tag;
            }

            public void onEvent(Event event) {
                seen.add(event.getArgs().length > 0 ? event.getArgs()[0] : tag);
            }
        });
        return seen;
    }

    /** A question the app user asked and paid an answerer's quote for; the answerer is a plain socket.io client. */
    public static final class Taken {
        public String answererToken;
        public Socket answerer;
        public AoGroup group;
        public List<Object> quotes;
        public final List<JSONObject> toAnswerer = new CopyOnWriteArrayList<>();
    }

    /** Logs the app in as asker with its socket up; an approved answerer quotes on its question (invitebackevent) and the asker pays (groupevent, status 2). */
    public static Taken takenQuestion(String asker, String answerer) {
        Taken t = new Taken();
        t.answererToken = StandInCalls.signUp(answerer, Answerers.ANSWERER);
        StandInCalls.call(t.answererToken, "POST", "rate/certification", JsonParser.parseString("{\"realname\":\"王老师\",\"idNumber\":\"110101199001011234\"}"));
        Backend.get().review(answerer, true);
        IO.Options o = new IO.Options();
        o.forceNew = true;
        try {
            t.answerer = IO.socket(Backend.get().socketUrl() + "?username=" + answerer + "&access_token=" + t.answererToken + "&deptId=2", o);
        } catch (java.net.URISyntaxException e) {
            throw new AssertionError(e);
        }
        t.answerer.on("messageevent", a -> t.toAnswerer.add((JSONObject) a[0]));
        t.answerer.connect();

        Accounts.logIn(asker, Answerers.ASKER);
        ActivityStackReset.forThisTest();
        t.quotes = onBus("teacher_check_money");
        connect();
        AoGroup g = AskedQuestions.ask("这道题怎么做", 0);
        JsonObject answer = StandInCalls.call(t.answererToken, "POST", "xueba/answer/quotation?groupId=" + g.getGroupId() + "&money=1000", null).getAsJsonObject();
        MainLooperWait.until("quote", () -> !t.quotes.isEmpty());
        Answerers.acceptQuote(LoginPrefs.getAccessToken(), asker, answer.get("answerId").getAsString(), 1000);
        MainLooperWait.until("group taken", () -> {
            AoGroup c = ChatMessageManager.getInstance().getGroupCache().getGroup(g.getGroupId());
            return c != null && c.getStatus() == 2;
        });
        t.group = ChatMessageManager.getInstance().getGroupCache().getGroup(g.getGroupId());
        return t;
    }
}
