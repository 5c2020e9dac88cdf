package com.zero.xbzx.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.Invitation;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.greendao.gen.AoMessageDao;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.chat.page.adapter.holder.ImMessageAdapter;
import com.zero.xbzx.module.chat.page.helper.ChatActionHelper;
import com.zero.xbzx.module.chat.page.presenter.IMMessageActivity;
import com.zero.xbzx.module.chat.page.presenter.StudentChatActivity;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.testing.AskedQuestions;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.ChatFixture;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.testing.StandInCalls;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;


/** Asker in the app, answerer as a plain socket.io client of the stand-in (a second device). */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.student.MainApplication.class)
public class ChatTwoUsersTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    private ChatFixture.Taken taken;

    @Before
    public void noPendingLoad() {
        ChatFixture.noPendingLoad();
    }

    @After
    public void close() {
        ChatFixture.close(taken);
    }

    private static boolean stored(String id) {
        return GreenDaoManager.getInstance().getDaoSession().getAoMessageDao().queryBuilder().where(AoMessageDao.Properties.id.eq(id)).count() > 0;
    }

    @Test
    public void quoteAcceptedThenMessagesCrossBothWays() throws Exception {
        List<Object> received = ChatFixture.onBus("receive_chat_message");
        taken = ChatFixture.takenQuestion("11200000101", "11200000102");
        String teacher = "11200000102";
        AoGroup g = taken.group;
        assertEquals(g.getGroupId(), ((Invitation) taken.quotes.get(0)).getAoGroup().getGroupId());

        // job 7/9: the asker's chat screen shows the history and the answerer's message
        Intent i = new Intent().putExtra("groupInfo", ChatMessageManager.getInstance().getGroupCache().getGroup(g.getGroupId()));
        StudentChatActivity chat = Robolectric.buildActivity(StudentChatActivity.class, i).setup().get();
        ImMessageAdapter list = (ImMessageAdapter) ((RecyclerView) chat.findViewById(R.id.rv_chat)).getAdapter();
        MainLooperWait.until("history", () -> contains(list, "这道题怎么做"));
        JSONObject m = new JSONObject().put("id", "112t1").put("groupId", g.getGroupId()).put("type", 0)
                .put("message", "先画一条辅助线").put("sender", teacher).put("recevier", "11200000101");
        taken.answerer.emit("chatevent", new JSONObject().put("content", m));
        // job 2: messageevent stored, acknowledged (replyevent) and posted on the bus
        MainLooperWait.until("answerer's message shown", () -> contains(list, "先画一条辅助线"));
        assertTrue(stored("112t1"));
        assertTrue(received.stream().anyMatch(x -> "112t1".equals(((AoMessage) x).getId())));

        // the asker types and taps send; an empty input sends nothing
        EditText input = chat.findViewById(R.id.et_chat);
        chat.findViewById(R.id.btn_send).performClick();
        input.setText("辅助线画在哪里");
        chat.findViewById(R.id.btn_send).performClick();
        MainLooperWait.until("answerer got it", () -> !taken.toAnswerer.isEmpty());
        MainLooperWait.idleFor(500);
        assertEquals(1, taken.toAnswerer.size());
        assertEquals("辅助线画在哪里", taken.toAnswerer.get(0).getString("message"));
        assertEquals(1, taken.toAnswerer.get(0).getInt("orderNum"));
        chat.finish();

        // job 8: the same chat opened from a tapped notification, which carries only the group id
        AoGroup only = new AoGroup();
        only.setGroupId(g.getGroupId());
        ActivityController<IMMessageActivity> imc = Robolectric.buildActivity(IMMessageActivity.class, new Intent().putExtra("groupInfo", only)).setup();
        IMMessageActivity im = imc.get();
        ImMessageAdapter imList = (ImMessageAdapter) ((RecyclerView) im.findViewById(R.id.rv_chat)).getAdapter();
        MainLooperWait.until("history in the notification's chat", () -> contains(imList, "先画一条辅助线") && contains(imList, "辅助线画在哪里"));
        // a tip's evaluation entry rates its message's group, also once a notification has switched the screen to another question
        MessageActionListener actions = ReflectionHelpers.getField(im, "messageActionListener");
        AoMessage tip = new AoMessage();
        tip.setGroupId(g.getGroupId());
        actions.onMessageClickAt(tip, 2);
        ShadowDialog.getLatestDialog().dismiss();
        AoGroup other = AskedQuestions.ask("另一道题");
        imc.newIntent(new Intent().putExtra("groupInfo", other));
        tip.setGroupId(other.getGroupId());
        actions.onMessageClickAt(tip, 2);
        assertEquals(other.getGroupId(), ReflectionHelpers.<AoGroup>getField(ShadowDialog.getLatestDialog(), "group").getGroupId());
        im.finish();

        // job 4: a refund the platform grants comes back as appealevent and orderevent rows
        List<Object> refunds = ChatFixture.onBus("ask_refund_about"), codes = ChatFixture.onBus("refresh_teacher_home");
        StandInCalls.call(LoginPrefs.getAccessToken(), "POST", "xueba/appeal/student/refund",
                JsonParser.parseString("{\"groupId\":\"" + g.getGroupId() + "\",\"reason\":\"没有讲清楚\"}"));
        Backend.get().review("11200000101", true);
        MainLooperWait.until("appeal result", () -> !refunds.isEmpty() && codes.contains(3) && codes.contains(6));
        assertEquals(1, GreenDaoManager.getInstance().getDaoSession().getAoStudentAppealDao().count());
    }

    /** Sent while the socket is down, the message waits in the queue, and each redraw of its row in the chat sends it again; after the reconnect the answerer has it once. */
    @Test
    public void aMessageQueuedDuringADropArrivesOnce() {
        taken = ChatFixture.takenQuestion("11200000111", "11200000112");
        ChatFixture.holdOffline();
        ChatActionHelper.sendTextMessage("断网时写的", taken.group, false);
        AoMessage sent = GreenDaoManager.getInstance().getDaoSession().getAoMessageDao().queryBuilder().where(AoMessageDao.Properties.message.eq("断网时写的")).unique();
        for (int i = 0; i < 2; i++) ChatMessageManager.getInstance().getMessageSender().onMessageResult(sent, false); // as TextHolder does on a redraw
        ChatFixture.connect();
        MainLooperWait.until("queue resent", () -> GreenDaoManager.getInstance().getDaoSession().getUnSendMessageInfoDao().count() == 0);
        // one socket carries both in order: once the next message is there, every copy of the queued one is too
        ChatActionHelper.sendTextMessage("重连后写的", taken.group, false);
        MainLooperWait.until("next message", () -> taken.toAnswerer.stream().anyMatch(m -> "重连后写的".equals(m.optString("message"))));
        assertEquals(1, taken.toAnswerer.stream().filter(m -> "断网时写的".equals(m.optString("message"))).count());
    }

    private static boolean contains(ImMessageAdapter a, String text) {
        for (Object o : a.getItems()) if (o instanceof AoMessage && text.equals(((AoMessage) o).getMessage())) return true;
        return false;
    }
}
