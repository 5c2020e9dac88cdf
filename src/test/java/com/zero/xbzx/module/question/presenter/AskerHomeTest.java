/*
 * Exercises the student home screen in MainActivity against the test Backend. The first test fills
 * two pages of questions, walks the new-user student-code dialogs, deletes a withdrawn question by
 * long press, and opens the chat and question screens from list rows. The second test, on a
 * question already taken by an answerer, sends a chat message over the socket and pays for a
 * second question through the backend, then checks that the first row is updated in place and the
 * new group is added on top. Before each test the activity stack is reset.
 */
package com.zero.xbzx.module.question.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.UserChatApi;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.question.StudentAnswerApi;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.prefs.SharedPrefsHelper;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.usercenter.presenter.ShareCardActivity;
import com.zero.xbzx.module.chat.page.presenter.StudentChatActivity;
import com.zero.xbzx.module.home.presenter.MainActivity;
import com.zero.xbzx.module.question.adapter.StudentGroupListAdapter;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.ActivityStackReset;
import com.zero.xbzx.testing.AskedQuestions;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.ChatFixture;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.testing.StandInCalls;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.student.MainApplication.class)
public class AskerHomeTest {

    @BeforeClass
    public static void backend() {
        // Calls Backend.get() once before any test, so its setup is done before the first activity
        // is built.
        Backend.get();
    }

    @Before
    public void freshActivityStack() {
        // Runs before each test so activities started by an earlier test are not left on the
        // stack.
        ActivityStackReset.forThisTest();
    }

    /**
     * measure(0, 0) is an unspecified measure, so the list takes its full content height; laying
     * it out at that height gives every row a view holder, which the high positions below need.
     */
    private static void layOutAll(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    @Test
    public void homeListsEveryPageOfQuestionsAndOpensThem() {
        Accounts.logIn("11300000001", 1);
        // Asked first and then withdrawn, so it is the oldest entry; the 21 questions after it
        // make 22 entries, more than one page.
        String withdrawn = AskedQuestions.ask("撤销的问题").getGroupId();
        RetrofitHelper.create(StudentAnswerApi.class).cancelAsk(withdrawn).blockingFirst();
        for (int i = 0; i < 21; i++) AskedQuestions.ask("问题" + i);
        // Marks the user as new, which makes the home screen open the student-code dialog.
        SharedPrefsHelper.getInstance("Settings").putBoolean("user_is_new", true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // a new user is asked for a student code; the stand-in knows none, so the retry dialog comes
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        ((EditText) codeDialog.findViewById(R.id.et_input_code)).setText("XYZ123");
        codeDialog.findViewById(R.id.tv_next_ask).performClick();
        // A different dialog means the backend has answered the code.
        MainLooperWait.until("student code answer", () -> ShadowDialog.getLatestDialog() != codeDialog);
        Dialog answer = ShadowDialog.getLatestDialog();
        assertEquals("学生码无效", ((TextView) answer.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("重新输入", ((TextView) answer.findViewById(R.id.tv_ok)).getText().toString());
        // cancelling checks whether the user has shared yet; not yet, so the share-card prompt opens ShareCardActivity
        answer.findViewById(R.id.tv_cancle).performClick();
        MainLooperWait.until("share prompt", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_click_card) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_click_card).performClick();
        assertEquals(ShareCardActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        RecyclerView list = home.findViewById(R.id.rv_question_list);
        StudentGroupListAdapter adapter = (StudentGroupListAdapter) list.getAdapter();
        // 22 = 21 open questions plus the withdrawn one, so the second page has also been loaded.
        MainLooperWait.until("both pages", () -> adapter.getItems().size() == 22);
        MainLooperWait.until("idle teacher count", () -> {
            // Layout runs inside the poll because the tip view is found only after the list is
            // laid out.
            layOutAll(list);
            TextView tips = home.findViewById(R.id.tv_ask_tips);
            // 当前有0位空闲老师 reads that there are zero idle teachers.
            return tips != null && tips.getText().toString().equals("当前有0位空闲老师");
        });
        // Rows run newest first, so the last question asked is on top.
        assertEquals("问题20", adapter.getItem(0).getGroupName());

        // a withdrawn question can be deleted by a long press
        list.findViewHolderForAdapterPosition(23).itemView.performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        MainLooperWait.until("deleted", () -> adapter.getItems().size() == 21);
        // After the delete, 21 questions remain; page 1 holds 问题20 down to 问题1, twenty rows, so
        // page 2 starts at 问题0.
        assertEquals("问题0", RetrofitHelper.create(UserChatApi.class).getStudentGroupList(2).blockingFirst().getResult().get(0).getGroupName());
        // Lays the list out again after the removal so the holders match the new positions.
        layOutAll(list);

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(StudentChatActivity.class.getName(), chat.getComponent().getClassName());
        // The ask control on the row at position 1 opens QuestionActivity rather than a chat.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_ask).performClick();
        assertEquals(QuestionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A message for a listed question updates its row; a question new to this device's database is added on top. */
    @Test
    public void aMessageUpdatesItsRowAndANewQuestionIsAdded() throws Exception {
        ChatFixture.noPendingLoad();
        // Creates a question asked by the first account and taken by the second; t.answerer sends
        // socket events as the answerer.
        ChatFixture.Taken t = ChatFixture.takenQuestion("11300000021", "11400000021");
        try {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            StudentGroupListAdapter adapter = (StudentGroupListAdapter) ((RecyclerView) home.findViewById(R.id.rv_question_list)).getAdapter();
            MainLooperWait.until("the question", () -> adapter.getItems().size() == 1);
            // The chat event carries the group id of the taken question, so the home should match
            // it to the existing row.
            t.answerer.emit("chatevent", new JSONObject().put("content", new JSONObject().put("id", "113h1").put("groupId", t.group.getGroupId())
                    .put("type", 0).put("message", "先画辅助线").put("sender", "11400000021").put("recevier", "11300000021")));
            MainLooperWait.until("the message in its row", () -> adapter.getItem(0).getLastMessage() != null
                    && "先画辅助线".equals(adapter.getItem(0).getLastMessage().getMessage()));
            // Still one row: the message updated the row instead of adding a new one.
            assertEquals(1, adapter.getItems().size());

            // asked and paid on another device: the paid group reaches the home before this database holds it
            AoGroup other = AskedQuestions.ask("另一道题");
            // The credit of 1000 covers the balance payment of 1000 made on the next line.
            Backend.get().credit("11300000021", 1000);
            StandInCalls.call(LoginPrefs.getAccessToken(), "POST", "payserver/stupay/balanceRequest?tradeNo=" + other.getOrderId() + "&money=1000&password=123456", null);
            MainLooperWait.until("the new question", () -> adapter.getItems().size() == 2);
            // The paid group goes to index 0, above the older question.
            assertEquals(other.getGroupId(), adapter.getItem(0).getGroupId());
        } finally {
            // Closes the fixture whether or not the assertions passed.
            ChatFixture.close(t);
        }
    }
}
