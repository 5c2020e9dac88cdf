// h12 (issue 12 tests)
package com.zero.xbzx.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.Invitation;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.greendao.gen.AoMessageDao;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.page.adapter.holder.ImMessageAdapter;
import com.zero.xbzx.module.chat.page.dialog.TeacherEvaluationDialog;
import com.zero.xbzx.module.chat.page.presenter.IMMessageActivity;
import com.zero.xbzx.module.chat.page.presenter.StudentChatActivity;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.ActivityStackReset;
import com.zero.xbzx.testing.Answerers;
import com.zero.xbzx.testing.AskedQuestions;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.ChatFixture;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.testing.StandInCalls;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

/** Asker in the app, answerer as a plain socket.io client of the stand-in (a second device). */
@RunWith(RobolectricTestRunner.class)
public class ChatTwoUsersTest {
    private Socket other;
    private final List<JSONObject> toTeacher = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @After
    public void close() {
        if (other != null) other.disconnect();
        ChatFixture.closeSocket();
    }

    private static List<Object> onBus(String tag) {
        List<Object> seen = new CopyOnWriteArrayList<>();
        EventBus.getInstance().register(new EventSubscriber() {
            public String getTag() {
                return tag;
            }

            public void onEvent(Event event) {
                seen.add(event.getArgs()[0]);
            }
        });
        return seen;
    }

    private static boolean stored(String id) {
        return GreenDaoManager.getInstance().getDaoSession().getAoMessageDao().queryBuilder().where(AoMessageDao.Properties.id.eq(id)).count() > 0;
    }

    /** An approved answerer (plain socket client) quotes on the app user's question and the app user pays: {answerer token, group, quotes seen}. */
    private Object[] takenQuestion(String asker, String teacher) throws Exception {
        String tToken = StandInCalls.signUp(teacher, Answerers.ANSWERER);
        StandInCalls.call(tToken, "POST", "rate/certification", JsonParser.parseString("{\"realname\":\"王老师\",\"idNumber\":\"110101199001011234\"}"));
        Backend.get().review(teacher, true);
        IO.Options o = new IO.Options();
        o.forceNew = true;
        other = IO.socket(Backend.get().socketUrl() + "?username=" + teacher + "&access_token=" + tToken + "&deptId=2", o);
        other.on("messageevent", a -> toTeacher.add((JSONObject) a[0]));
        other.connect();

        Accounts.logIn(asker, Accounts.TEACHER);
        ActivityStackReset.forThisTest();
        List<Object> quotes = onBus("teacher_check_money");
        ChatFixture.connect();
        AoGroup g = AskedQuestions.ask("这道题怎么做", 0);

        // job 3: the answerer's quote arrives as invitebackevent
        JsonObject answer = StandInCalls.call(tToken, "POST", "xueba/answer/quotation?groupId=" + g.getGroupId() + "&money=1000", null).getAsJsonObject();
        MainLooperWait.until("quote", () -> !quotes.isEmpty());
        // paying for it hands the group to the answerer: groupevent puts status 2 in the cache
        Answerers.acceptQuote(LoginPrefs.getAccessToken(), asker, answer.get("answerId").getAsString(), 1000);
        MainLooperWait.until("group taken", () -> {
            AoGroup c = ChatMessageManager.getInstance().getGroupCache().getGroup(g.getGroupId());
            return c != null && c.getStatus() == 2;
        });
        return new Object[]{tToken, g, quotes};
    }

    @Test
    public void quoteAcceptedThenMessagesCrossBothWays() throws Exception {
        List<Object> received = onBus("receive_chat_message");
        Object[] taken = takenQuestion("11200000101", "11200000102");
        String teacher = "11200000102";
        AoGroup g = (AoGroup) taken[1];
        assertEquals(g.getGroupId(), ((Invitation) ((List<?>) taken[2]).get(0)).getAoGroup().getGroupId());

        // job 7/9: the asker's chat screen shows the history and the answerer's message
        Intent i = new Intent().putExtra("groupInfo", ChatMessageManager.getInstance().getGroupCache().getGroup(g.getGroupId()));
        StudentChatActivity chat = Robolectric.buildActivity(StudentChatActivity.class, i).setup().get();
        ImMessageAdapter list = (ImMessageAdapter) ((RecyclerView) chat.findViewById(R.id.rv_chat)).getAdapter();
        MainLooperWait.until("history", () -> contains(list, "这道题怎么做"));
        JSONObject m = new JSONObject().put("id", "112t1").put("groupId", g.getGroupId()).put("type", 0)
                .put("message", "先画一条辅助线").put("sender", teacher).put("recevier", "11200000101");
        other.emit("chatevent", new JSONObject().put("content", m));
        // job 2: messageevent stored, acknowledged (replyevent) and posted on the bus
        MainLooperWait.until("answerer's message shown", () -> contains(list, "先画一条辅助线"));
        assertTrue(stored("112t1"));
        assertTrue(received.stream().anyMatch(x -> "112t1".equals(((AoMessage) x).getId())));

        // the asker types and taps send; an empty input sends nothing
        EditText input = chat.findViewById(R.id.et_chat);
        chat.findViewById(R.id.btn_send).performClick();
        input.setText("辅助线画在哪里");
        chat.findViewById(R.id.btn_send).performClick();
        MainLooperWait.until("answerer got it", () -> !toTeacher.isEmpty());
        MainLooperWait.idleFor(500);
        assertEquals(1, toTeacher.size());
        assertEquals("辅助线画在哪里", toTeacher.get(0).getString("message"));
        assertEquals(1, toTeacher.get(0).getInt("orderNum"));
        chat.finish();

        // job 8: the same chat opened from a tapped notification, which carries only the group id
        AoGroup only = new AoGroup();
        only.setGroupId(g.getGroupId());
        IMMessageActivity im = Robolectric.buildActivity(IMMessageActivity.class, new Intent().putExtra("groupInfo", only)).setup().get();
        ImMessageAdapter imList = (ImMessageAdapter) ((RecyclerView) im.findViewById(R.id.rv_chat)).getAdapter();
        MainLooperWait.until("history in the notification's chat", () -> contains(imList, "先画一条辅助线") && contains(imList, "辅助线画在哪里"));
        im.finish();

        // job 4: a refund the platform grants comes back as appealevent and orderevent rows
        List<Object> refunds = onBus("ask_refund_about"), codes = onBus("refresh_teacher_home");
        StandInCalls.call(LoginPrefs.getAccessToken(), "POST", "xueba/appeal/student/refund",
                JsonParser.parseString("{\"groupId\":\"" + g.getGroupId() + "\",\"reason\":\"没有讲清楚\"}"));
        Backend.get().review("11200000101", true);
        MainLooperWait.until("appeal result", () -> !refunds.isEmpty() && codes.contains(3) && codes.contains(6));
        assertEquals(1, GreenDaoManager.getInstance().getDaoSession().getAoStudentAppealDao().count());
    }

    @Test
    public void solvedFromTheChatScreenThenTheAnswererIsRated() throws Exception {
        Object[] taken = takenQuestion("11200000103", "11200000104");
        AoGroup g = (AoGroup) taken[1];
        String answerId = StandInCalls.call((String) taken[0], "GET", "xueba/answer/items?page=1", null).getAsJsonArray().get(0).getAsJsonObject().get("answerId").getAsString();
        StandInCalls.call((String) taken[0], "POST", "xueba/answer/submit?answerId=" + answerId, null);
        MainLooperWait.until("answer submitted", () -> ChatMessageManager.getInstance().getGroupCache().getGroup(g.getGroupId()).getStatus() == 4);

        Intent i = new Intent().putExtra("groupInfo", ChatMessageManager.getInstance().getGroupCache().getGroup(g.getGroupId()));
        StudentChatActivity chat = Robolectric.buildActivity(StudentChatActivity.class, i).setup().get();
        GridView grid = chat.findViewById(R.id.gv_apps);
        MainLooperWait.until("group info", () -> grid.getAdapter().getCount() == 5);
        grid.getAdapter().getView(3, null, grid).performClick();   // 学会了
        MainLooperWait.until("evaluation dialog", () -> ShadowDialog.getLatestDialog() instanceof TeacherEvaluationDialog);
        Dialog rate = ShadowDialog.getLatestDialog();
        MainLooperWait.idleFor(300);
        rate.findViewById(R.id.btn_ok).performClick();
        MainLooperWait.until("rated", () -> "评价成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, StandInCalls.call((String) taken[0], "GET", "xueba/evaluate/tinfo?groupId=" + g.getGroupId(), null).getAsJsonObject().get("star").getAsInt());
    }

    private static boolean contains(ImMessageAdapter a, String text) {
        for (Object o : a.getItems()) if (o instanceof AoMessage && text.equals(((AoMessage) o).getMessage())) return true;
        return false;
    }
}
