/*
 * Drives push messages end to end through the app with a logged-in test account on the test
 * backend. The routes are broadcasts to the manifest receiver, Getui payloads to GeIntentService,
 * and handler click callbacks. Assertions look at what the handlers leave behind: GreenDao rows,
 * events captured from the bus by ChatFixture.onBus, started activities and dialogs, and the chat
 * socket. Because the newsid is what deduplicates a message, each test uses its own ids. The
 * @After hook closes the socket that pushes reconnect.
 */
package com.zero.xbzx.common.push.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.refunk.AoStudentAppeal;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.igexin.sdk.message.GTTransmitMessage;
import com.zero.xbzx.common.push.gpush.GeIntentService;
import com.zero.xbzx.common.push.core.model.PushEnvelope;
import com.zero.xbzx.greendao.gen.ChatDaoSession;
import com.zero.xbzx.module.chat.page.presenter.IMMessageActivity;
import com.zero.xbzx.module.chat.push.ChatMessagePushHandler;
import com.zero.xbzx.module.chat.push.SystemNoticePushHandler;
import com.zero.xbzx.module.chat.socket.SocketManager;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.login.presenter.LoginActivity;
import com.zero.xbzx.module.messagecenter.presenter.SystemNoticeActivity;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.ActivityStackReset;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.ChatFixture;
import com.zero.xbzx.testing.MainLooperWait;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** JPush broadcasts as the JPush SDK sends them, through the manifest's receiver to the push handlers. */
@RunWith(RobolectricTestRunner.class)
public class PushDeliveryTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @After
    public void close() {
        ChatFixture.closeSocket();
    }

    /**
     * Builds the extra the receiver parses, with type, newsid and messageBody nested as a JSON
     * string. It broadcasts the extra under the package's category to this app only, then lets the
     * main looper run briefly so the handlers finish before assertions.
     */
    private static void push(String type, String newsid, JSONObject body) throws Exception {
        JSONObject extra = new JSONObject().put("type", type).put("newsid", newsid).put("messageBody", body.toString());
        Intent i = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory("com.zero.xbzx")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("cn.jpush.android.EXTRA", extra.toString());
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        MainLooperWait.idleFor(10);
    }

    @Test
    public void eachTypeReachesItsHandlerOnceAndReconnectsTheSocket() throws Exception {
        Accounts.logIn("11200000201", Accounts.ASKER);
        List<Object> chat = ChatFixture.onBus("receive_chat_message"), refunds = ChatFixture.onBus("ask_refund_about");
        ChatDaoSession db = GreenDaoManager.getInstance().getDaoSession();

        push("0", "n112-1", new JSONObject().put("id", 1121).put("title", "系统通知").put("message", "欢迎"));
        // Same newsid with a different body: only the first body, id 1121, reaches the database;
        // 1122 is dropped.
        push("0", "n112-1", new JSONObject().put("id", 1122).put("title", "系统通知").put("message", "重复"));
        assertNotNull(db.getSystemNotifyDao().load(1121L));
        assertNull(db.getSystemNotifyDao().load(1122L));
        // Handling a push also brings the chat socket back up, which the test waits for.
        MainLooperWait.until("socket reconnected by the push", ChatFixture::connected);

        JSONObject m = new JSONObject().put("id", "112p1").put("groupId", "G1").put("type", 0).put("message", "");
        push("1", "n112-2", m);
        // Pushing the same chat message twice puts only one event on the bus.
        push("1", "n112-2", m);
        assertEquals(1, chat.size());
        // Type 6 both stores an appeal row and posts it on the bus.
        push("6", "n112-3", new JSONObject().put("id", 1123).put("groupId", "G1").put("status", 1));
        assertEquals(1, db.getAoStudentAppealDao().count());
        assertEquals(1, refunds.size());
        assertEquals(Long.valueOf(1123), ((AoStudentAppeal) refunds.get(0)).getId()); // the appeal its readers take
        push("7", "n112-4", new JSONObject().put("id", 1124).put("status", 2));
        assertEquals(1, db.getSubjectAbilityDao().count());
        push("10", "n112-5", new JSONObject().put("id", 1125).put("status", 2));
        assertEquals(1, db.getAoTeacherCertificationDao().count());
        // These types are only pushed once each, with a group id. The check that follows is that
        // the account is still logged in.
        for (String t : new String[]{"2", "3", "4", "5", "8", "9"}) push(t, "n112-t" + t, new JSONObject().put("groupId", "G1"));
        push("0", "", new JSONObject().put("id", 1126));          // no newsid: dropped
        assertNull(db.getSystemNotifyDao().load(1126L));
        assertTrue(LoginPrefs.isLoggedIn());

        // a tapped notification opens the handler's screen
        Application app = RuntimeEnvironment.getApplication();
        // A click goes straight to the handler with action "click", skipping the store and its
        // newsid check.
        PushEnvelope<JPushData> env = new PushEnvelope<>(new JPushData());
        env.getPayload().setMessageBody(m);
        new ChatMessagePushHandler().onPush("click", "com.zerone.xbzx.push_message", env);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(IMMessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("G1", ((AoGroup) open.getSerializableExtra("groupInfo")).getGroupId());
        // The same envelope is reused with a system-notice body for the second handler.
        env.getPayload().setMessageBody(new JSONObject().put("id", 1121));
        new SystemNoticePushHandler().onPush("click", "com.zerone.xbzx.push_message", env);
        assertEquals(SystemNoticeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void getuiPayloadsAreDispatchedOncePerNewsId() throws Exception {
        Accounts.logIn("11200000203", Accounts.ASKER);
        // Builds the service through the Robolectric lifecycle so its onCreate has run before
        // messages arrive.
        GeIntentService service = Robolectric.buildService(GeIntentService.class).create().get();
        for (int i = 0; i < 2; i++) {
            JSONObject extras = new JSONObject().put("type", "0").put("newsid", "g112-1")
                    .put("messageBody", new JSONObject().put("id", 1127 + i).put("title", "个推").toString());
            GTTransmitMessage m = new GTTransmitMessage();
            m.setTaskId("t1");
            m.setMessageId("m" + i);
            // The service reads UTF-8 JSON whose "extras" field holds the push fields as a string,
            // one level deeper than the broadcast form.
            m.setPayload(new JSONObject().put("extras", extras.toString()).toString().getBytes("UTF-8"));
            service.onReceiveMessageData(service, m);
        }
        assertNotNull(GreenDaoManager.getInstance().getDaoSession().getSystemNotifyDao().load(1127L));
        assertNull(GreenDaoManager.getInstance().getDaoSession().getSystemNotifyDao().load(1128L));
        MainLooperWait.until("socket reconnected by the push", ChatFixture::connected);
    }

    @Test
    public void loggedInElsewhereSignsOutThroughADialog() throws Exception {
        Accounts.logIn("11200000202", Accounts.ASKER);
        // Clears the activity stack and starts a bare activity, so a started activity exists when
        // the sign-out dialog is shown.
        ActivityStackReset.forThisTest();
        Robolectric.buildActivity(Activity.class).setup();
        List<Object> state = ChatFixture.onBus("login_state_change");
        push("999", "n112-999", new JSONObject());
        // Waits longer than push's own idle before checking the sign-out, the bus event and the
        // dialog.
        MainLooperWait.idleFor(600);
        assertFalse(LoginPrefs.isLoggedIn());
        // The first login_state_change event on the bus is false.
        assertEquals(false, state.get(0));
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        // Confirming the dialog is what starts the login screen.
        d.findViewById(R.id.tv_sure).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /**
     * Scans all live threads for socket.io event threads by name prefix; with a null state, any
     * such thread counts, so it tells whether one still exists.
     */
    private static boolean eventThread(Thread.State state) {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("EventThread") && (state == null || t.getState() == state)) return true;
        return false;
    }

    @Test
    public void signingOutWhileTheSocketConnectsKeepsTheProcessUp() throws Exception {
        Accounts.logIn("11200000204", Accounts.ASKER);
        // SocketManager's private static lock, read by reflection; holding it keeps the connect
        // handler waiting while this thread signs out.
        Object lock = ReflectionHelpers.getStaticField(SocketManager.class, "lock");
        List<Throwable> crashes = new Vector<>();
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions thrown on any thread; the earlier handler is put back in the finally
        // block.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e)); // the app's would end the process
        try {
            synchronized (lock) {
                ChatFixture.resetThrottle();
                SocketManager.getInstance().checkConnection(true);
                // socket.io's EventThread reaches onConnected and registers the listeners while this thread signs out
                MainLooperWait.until("the connect handler", () -> eventThread(Thread.State.BLOCKED));
                // Signs out while the connect handler is still waiting for the lock.
                SocketManager.getInstance().checkConnection(false);
            }
            // Leaving the synchronized block lets the handler run; the test waits until no event
            // thread remains.
            MainLooperWait.until("the connect handler done", () -> !eventThread(null));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
        // Comparing against an empty list makes a failure print the collected exceptions.
        assertEquals(new ArrayList<Throwable>(), crashes);
        assertNull(ChatFixture.socket());
        // Listeners the late connect handler registered must not be left on the manager after
        // sign-out.
        assertTrue(((Vector<?>) ReflectionHelpers.getField(SocketManager.getInstance(), "listeners")).isEmpty());
    }
}
