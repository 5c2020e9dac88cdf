/*
 * Checks SocketManager's session life cycle against the backend under the student application. The
 * first test queues two messages while no socket is up. It then starts the chat module and expects
 * a connection that carries the stored cookie, the queue to drain oldest first and the group to
 * reach ChatMessageManager's cache. The second test sets lastConnectAttempt and serverTime by
 * reflection and calls checkConnection(true) directly. A heartbeat 50 s old keeps the socket,
 * while one 61 s old replaces it.
 */
package com.zero.xbzx.module.chat.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.zero.xbzx.api.chat.UserChatApi;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.chat.model.message.ChatMessage;
import com.zero.xbzx.api.chat.model.message.ImContentType;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.cookie.store.SPCookieStore;
import com.zero.xbzx.module.chat.ChatModule;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.AskedQuestions;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.ChatFixture;
import com.zero.xbzx.testing.MainLooperWait;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.socket.client.Socket;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.student.MainApplication.class)
public class SocketSessionTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @After
    public void close() {
        ChatFixture.closeSocket();
    }

    /**
     * A text message from the group's asker with orderNum 1 and sendState 1. Its id is what
     * storedOnServer later looks for.
     */
    private static AoMessage text(AoGroup g, String id, String text) {
        AoMessage m = new AoMessage();
        m.setId(id);
        m.setGroupId(g.getGroupId());
        m.setSender(g.getUsername());
        m.setType(ImContentType.Text);
        m.setMessage(text);
        m.setOrderNum(1);
        m.setSendState(1);
        return m;
    }

    /**
     * Wrapped in ChatMessage so that sendMessage receives the same JSON shape the app sends.
     */
    private static String json(AoMessage m) {
        ChatMessage c = new ChatMessage();
        c.setContent(m);
        return c.toJson();
    }

    private static boolean storedOnServer(String groupId, String id) {
        // Only page 1 is checked, so a message counts as stored only if it appears on the first
        // page.
        List<AoMessage> list = RetrofitHelper.create(UserChatApi.class).getChatMessageRecordList(groupId, 1).blockingFirst().getResult();
        for (AoMessage m : list) if (id.equals(m.getId())) return true;
        return false;
    }

    @Test
    public void theSessionStartsConnectsWithCookiesSyncsAndResendsTheQueue() throws Exception {
        Accounts.logIn("11200000001", Accounts.ASKER);
        AoGroup g = AskedQuestions.ask("一道语文题", 0);
        HttpUrl url = HttpUrl.parse(Backend.get().socketUrl());
        // The cookie is saved for the socket URL; the backend must later see a socket cookie that
        // starts with sid=s112.
        SPCookieStore.getSPCookieStore().saveCookie(url, Collections.singletonList(Cookie.parse(url, "sid=s112")));
        // two messages written while no socket is up: both wait in the UnSendMessageInfo table
        ChatFixture.holdOffline();
        SocketManager.getInstance().sendMessage("chatevent", json(text(g, "112m1", "第一条")));
        // Keeps the two writes at least 5 ms apart, so "oldest first" has a definite order.
        Thread.sleep(5);
        // The second message has empty text, so an empty message must also be queued, resent and
        // stored.
        SocketManager.getInstance().sendMessage("chatevent", json(text(g, "112m2", "")));
        // Exactly two queued rows: neither message went out while offline.
        assertEquals(2, GreenDaoManager.getInstance().getDaoSession().getUnSendMessageInfoDao().count());

        // Throttling is reset before onNotify so that the start-up connection is not held back.
        ChatFixture.resetThrottle();
        new ChatModule().onNotify(); // what the app does at start
        MainLooperWait.until("queue resent", () -> GreenDaoManager.getInstance().getDaoSession().getUnSendMessageInfoDao().count() == 0);
        assertTrue(ChatFixture.connected());
        assertTrue(Backend.get().socketCookie("11200000001").startsWith("sid=s112"));
        MainLooperWait.until("stand-in stored both", () -> storedOnServer(g.getGroupId(), "112m1") && storedOnServer(g.getGroupId(), "112m2"));
        // resent oldest first, so they arrive in the order they were written
        List<String> ids = new ArrayList<>();
        for (AoMessage m : RetrofitHelper.create(UserChatApi.class).getChatMessageRecordList(g.getGroupId(), 1).blockingFirst().getResult()) ids.add(m.getId());
        assertTrue(ids.toString(), ids.indexOf("112m1") < ids.indexOf("112m2"));
        // groupsyncevent answered by batchgroupevent: the group reaches the cache
        MainLooperWait.until("group synced", () -> ChatMessageManager.getInstance().getGroupCache().getGroup(g.getGroupId()) != null);
    }

    @Test
    public void aMinuteWithoutHeartbeatReconnects() {
        Accounts.logIn("11200000002", Accounts.ASKER);
        ChatFixture.connect();
        Socket first = ChatFixture.socket();
        SocketManager m = SocketManager.getInstance();
        // the 15 s beat runs checkConnection(true); within a minute of the last heartevent nothing changes
        ReflectionHelpers.setField(m, "lastConnectAttempt", 0L);
        ReflectionHelpers.setField(m, "serverTime", System.currentTimeMillis() - 50_000);
        m.checkConnection(true);
        // Compared by reference: the same Socket object means no reconnect happened.
        assertTrue(first == ChatFixture.socket());
        ReflectionHelpers.setField(m, "lastConnectAttempt", 0L);
        // 61 s back is past the minute, so checkConnection must replace the socket.
        ReflectionHelpers.setField(m, "serverTime", System.currentTimeMillis() - 61_000);
        m.checkConnection(true);
        assertNotSame(first, ChatFixture.socket());
        MainLooperWait.until("reconnected", ChatFixture::connected);
    }
}
