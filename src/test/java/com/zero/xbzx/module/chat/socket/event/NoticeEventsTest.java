/*
 * Drives the answering app's socket handlers against a running backend and checks what they store.
 * The first test logs an answerer in, records the first argument of every "refresh_teacher_home"
 * event, and connects the socket. It then submits labels, certification, authentication and a test
 * through direct backend calls, and has the backend review and credit the account; only after
 * codes 1, 2, 4, 5 and 6 have all arrived does it count rows in the GreenDao tables. The other two
 * tests feed JSON built by SocketEventRulesTest's helpers straight into MessageEventHandler and
 * GroupEventHandler, with no socket, and then read the message table and the group cache.
 */
package com.zero.xbzx.module.chat.socket.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.greendao.gen.ChatDaoSession;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.Answerers;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.ChatFixture;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.testing.StandInCalls;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The answering app's socket events: review results and ledger pushes land in the message centre's tables; the asker's messages are kept; invitations are cached for 3 minutes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.teacher.MainApplication.class)
public class NoticeEventsTest {

    @BeforeClass
    public static void backend() {
        // Getting the backend once before the class runs makes it available before any login or
        // socket connection in these tests.
        Backend.get();
    }

    @After
    public void close() {
        // Runs after every test, including those that never connect, so no live socket from one
        // test carries into the next.
        ChatFixture.closeSocket();
    }

    @Test
    public void reviewResultsNoticesTestResultsAndLedgerRowsAreStored() {
        Answerers.solvedByAnother("11200000301", "11200000302", "求函数的最小值");
        String me = "11200000303";
        Accounts.logIn(me, Answerers.ANSWERER);
        // A concurrent list, because the subscriber adds codes while MainLooperWait keeps polling
        // the same list.
        List<Object> codes = new CopyOnWriteArrayList<>();
        EventBus.getInstance().register(new EventSubscriber() {
            public String getTag() {
                return "refresh_teacher_home";
            }

            public void onEvent(Event event) {
                codes.add(event.getArgs()[0]);
            }
        });
        ChatFixture.connect();
        String t = LoginPrefs.getAccessToken();
        StandInCalls.call(t, "POST", "rate/userLabel", JsonParser.parseString("{\"academic\":\"222\",\"labels\":[\"" + Answerers.MATHS + "\"],\"grades\":[\"213\"]}"));
        String id = "{\"realname\":\"赵老师\",\"idNumber\":\"110101199001011234\"}";
        StandInCalls.call(t, "POST", "rate/certification", JsonParser.parseString(id));
        StandInCalls.call(t, "POST", "rate/authentication", JsonParser.parseString(id));
        // startTest returns a JSON object whose group.answerId is the id the submit call on the
        // next line needs.
        JsonObject test = StandInCalls.call(t, "POST", "rate/answer/startTest?saId=" + Answerers.MATHS, null).getAsJsonObject();
        StandInCalls.call(t, "POST", "rate/answer/submit?answerId=" + test.getAsJsonObject("group").get("answerId").getAsString(), null);

        // A passing review and a credit of 100 make the backend push the notices; the ledger row
        // checked below must carry that same amount.
        Backend.get().review(me, true);
        Backend.get().credit(me, 100);
        ChatDaoSession db = GreenDaoManager.getInstance().getDaoSession();
        // containsAll checks inclusion only, so the codes may arrive in any order and extra codes
        // are ignored: [2, 1, 4, 3, 6, 5] passes, while [1, 2, 4, 5] keeps waiting for 6.
        MainLooperWait.until("all notices", () -> codes.containsAll(java.util.Arrays.asList(1, 2, 4, 5, 6)));
        assertEquals(1, db.getAoTeacherCertificationDao().count());
        assertEquals(1, db.getAoAuthenticationDao().count());
        assertEquals(1, db.getSubjectAbilityDao().count());
        // Two system-notice rows are expected from this sequence, against one row in each of the
        // other tables.
        assertEquals(2, db.getSystemNotifyDao().count());
        assertEquals(1, db.getPayOrderDao().count());
        assertEquals(100, db.getPayOrderDao().loadAll().get(0).getAmount());
    }

    @Test
    public void theAnswererSeesTheAskersSide() throws Exception {
        MessageEventHandler h = new MessageEventHandler();
        // On the answering side the rule is the reverse of the asking app's: orderNum 1, from the
        // asker, is kept, and the answerer's own orderNum 2 is dropped.
        h.onEvent("messageevent", null, SocketEventRulesTest.msg("v9", 0, 1, "学生说"));
        h.onEvent("messageevent", null, SocketEventRulesTest.msg("v10", 0, 2, "自己的"));
        assertTrue(SocketEventRulesTest.kept("v9"));
        assertFalse(SocketEventRulesTest.kept("v10"));
    }

    @Test
    public void theAnswererCachesInvitationsWithinThreeMinutes() throws Exception {
        GroupEventHandler h = new GroupEventHandler();
        // invite sets createTime to now minus the given age, and the cutoff is 180_000 ms: I1 at
        // 60 s and I2 at 170 s are cached, while I3 at 181 s and I4 at 240 s are not, whether they
        // arrive as inviteevent or robevent.
        h.onEvent("inviteevent", null, SocketEventRulesTest.invite("I1", 60_000));
        h.onEvent("robevent", null, SocketEventRulesTest.invite("I2", 170_000));
        h.onEvent("inviteevent", null, SocketEventRulesTest.invite("I3", 181_000));
        h.onEvent("robevent", null, SocketEventRulesTest.invite("I4", 240_000));
        AoGroup fresh = ChatMessageManager.getInstance().getGroupCache().getGroup("I1");
        assertNotNull(fresh);
        assertTrue(fresh.getIsTeacherInvitedCache());
        // Expiry is createTime plus exactly three minutes, so an invitation created 60 s ago has
        // 120 s of cache life left.
        assertEquals(fresh.getCreateTime() + 180_000, fresh.getCacheExpireTime());
        assertNotNull(ChatMessageManager.getInstance().getGroupCache().getGroup("I2"));
        assertNull(ChatMessageManager.getInstance().getGroupCache().getGroup("I3"));
        assertNull(ChatMessageManager.getInstance().getGroupCache().getGroup("I4"));
    }
}
