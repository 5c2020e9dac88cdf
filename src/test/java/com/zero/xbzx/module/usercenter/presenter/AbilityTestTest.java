/*
 * Covers the answerer's ability test in the teacher app, across the subject page, the test chat,
 * the results page and the test history. Each test has Answerers set up a question solved by
 * another account, logs in a third, approved answerer and connects ChatFixture's socket;
 * noPendingLoad runs before and closeSocket after every test. The answer is typed in
 * AbilityEvaluationActivity's chat and submitted through its private functionClickListener. review
 * then decides the result: approval in the first test, and a rejection set up beforehand in the
 * second so that the failed row can be retried.
 */
package com.zero.xbzx.module.usercenter.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.module.chat.page.presenter.AbilityEvaluationActivity;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.testing.ActivityStackReset;
import com.zero.xbzx.testing.Answerers;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.ChatFixture;
import com.zero.xbzx.module.answer.presenter.TeacherTestActivity;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.testing.StandInCalls;
import com.zero.xbzx.testing.ViewText;
import com.zero.xbzx.ui.chatview.keyboard.adapter.AppsAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Subjects → ability test on a solved question → submit → the review result arrives → the test history lists it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.teacher.MainApplication.class)
public class AbilityTestTest {

    /**
     * Runs once before the class's tests, so Backend.get() has been called before any setup.
     */
    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @Before
    public void noPendingLoad() {
        ChatFixture.noPendingLoad();
    }

    /**
     * JUnit runs this even when a test fails, so the socket opened by ChatFixture.connect is
     * closed after every test.
     */
    @After
    public void close() {
        ChatFixture.closeSocket();
    }

    /**
     * Types into the chat box and presses send, as a user would send a message.
     */
    private static void answer(AbilityEvaluationActivity a, String text) {
        ((TextView) a.findViewById(R.id.et_chat)).setText(text);
        a.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void takeASubjectTestAndSeeItInTheHistory() {
        // Here the stack is reset inside each test rather than in a @Before method.
        ActivityStackReset.forThisTest();
        // The question text given here is what the test page must show later.
        Answerers.solvedByAnother("11400000601", "11400000602", "求函数的单调区间");
        Answerers.logInApproved("11400000603");
        ChatFixture.connect();

        TeacherSubjectManagerActivity subjects = Robolectric.buildActivity(TeacherSubjectManagerActivity.class,
                new Intent().putExtra("is_register", false)).setup().get();
        // The subject rows load asynchronously; the click goes to the parent view of the matched
        // text.
        MainLooperWait.until("subject row", () -> ViewText.contains(subjects.getWindow().getDecorView(), "开始测试"));
        ((View) ViewText.find(subjects.getWindow().getDecorView(), "开始测试").getParent()).performClick();
        // An array, so the lambda can store the started intent; it is read from the subjects
        // activity's shadow.
        Intent[] test = new Intent[1];
        MainLooperWait.until("test page", () -> (test[0] = shadowOf(subjects).getNextStartedActivity()) != null);
        assertEquals(AbilityEvaluationActivity.class.getName(), test[0].getComponent().getClassName());

        AbilityEvaluationActivity a = Robolectric.buildActivity(AbilityEvaluationActivity.class, test[0]).setup().get();
        MainLooperWait.until("question", () -> ViewText.contains(a.getWindow().getDecorView(), "求函数的单调区间"));
        answer(a, "在(0,+∞)上递增");
        MainLooperWait.until("the answer shown", () -> ViewText.contains(a.findViewById(R.id.rv_chat), "在(0,+∞)上递增"));
        // Reads the private field by reflection and calls it with 3; success is judged only by the
        // toast awaited next.
        ReflectionHelpers.<AppsAdapter.OnFunctionItemClickListener>getField(a, "functionClickListener").onFunctionItemClick(3);
        MainLooperWait.until("submitted", () -> "提交答案成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The first answer item on page 1 now has result 1.
        assertEquals(1, StandInCalls.call(LoginPrefs.getAccessToken(), "GET", "rate/answer/items?page=1", null)
                .getAsJsonArray().get(0).getAsJsonObject().get("result").getAsInt());

        // the platform's review reaches the app as testresultevent: a SubjectAbility row on the test notices page
        Backend.get().review("11400000603", true);
        TeacherTestActivity results = Robolectric.buildActivity(TeacherTestActivity.class).setup().get();
        MainLooperWait.until("result row", () -> ViewText.contains(results.getWindow().getDecorView(), "测试通过"));

        TutorTestRecordActivity history = Robolectric.buildActivity(TutorTestRecordActivity.class).setup().get();
        // Exactly one history entry is expected: the test just taken.
        MainLooperWait.until("history row", () -> ((RecyclerView) history.findViewById(R.id.rv_tutor_test_record_list)).getAdapter().getItemCount() == 1);
    }

    /** A failed test reopened from the subjects page: retrying shows its question again, and the new answer is submitted. */
    @Test
    public void retryAFailedTestThenSubmit() {
        ActivityStackReset.forThisTest();
        Answerers.solvedByAnother("11400000611", "11400000612", "求数列的通项公式");
        Answerers.logInApproved("11400000613");
        ChatFixture.connect();
        String token = LoginPrefs.getAccessToken();
        // Starts a test directly for Answerers.MATHS and reads answerId from the returned group.
        String answerId = StandInCalls.call(token, "POST", "rate/answer/startTest?saId=" + Answerers.MATHS, null)
                .getAsJsonObject().getAsJsonObject("group").get("answerId").getAsString();
        // Submits that answer with nothing typed, and review with false follows, so the subject
        // page shows a failed row.
        StandInCalls.call(token, "POST", "rate/answer/submit?answerId=" + answerId, null);
        Backend.get().review("11400000613", false);

        TeacherSubjectManagerActivity subjects = Robolectric.buildActivity(TeacherSubjectManagerActivity.class,
                new Intent().putExtra("is_register", false)).setup().get();
        MainLooperWait.until("failed row", () -> ViewText.contains(subjects.getWindow().getDecorView(), "未通过"));
        ((View) ViewText.find(subjects.getWindow().getDecorView(), "未通过").getParent()).performClick();
        // Unlike the first test, the intent is read from the application's shadow rather than the
        // activity's.
        Intent record = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AbilityEvaluationActivity a = Robolectric.buildActivity(AbilityEvaluationActivity.class, record).setup().get();
        View list = a.findViewById(R.id.rv_chat);
        MainLooperWait.until("question", () -> ViewText.contains(list, "求数列的通项公式"));
        // Looks up the retry control by its text once the question has loaded.
        View retry = ViewText.find(a.getWindow().getDecorView(), "重新测试该题");
        retry.performClick();
        // The retry has taken effect once that control is no longer visible.
        MainLooperWait.until("retried", () -> retry.getVisibility() != View.VISIBLE);
        answer(a, "a_n=2n-1");
        // Both texts must be in the list: the retry keeps the question, and the new answer is
        // added to it.
        MainLooperWait.until("question and new answer", () -> ViewText.contains(list, "求数列的通项公式") && ViewText.contains(list, "a_n=2n-1"));
        // The same reflective call with 3 as in the first test, confirmed by the same toast.
        ReflectionHelpers.<AppsAdapter.OnFunctionItemClickListener>getField(a, "functionClickListener").onFunctionItemClick(3);
        MainLooperWait.until("submitted", () -> "提交答案成功！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
