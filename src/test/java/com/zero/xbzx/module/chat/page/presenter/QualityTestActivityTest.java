/*
 * Walks a new reviewer of the answering app through turning reviewing on and judging a question.
 * An approved answerer is logged in, the check state set and the socket connected before the
 * backend solves a question between two other accounts, so the question arrives over the socket
 * into the group cache, from which QualityTestActivity is built. The same 质检 button is tapped
 * twice: first it starts the tips page, where reviewing is switched on, then it opens
 * QualityJudgeDialog. The verdict is read back from the backend, and the socket is closed after
 * the test.
 */
package com.zero.xbzx.module.chat.page.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.page.dialog.QualityJudgeDialog;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.testing.ActivityStackReset;
import com.zero.xbzx.testing.Answerers;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.ChatFixture;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.testing.StandInCalls;
import com.zero.xbzx.testing.ViewText;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.teacher.MainApplication.class)
public class QualityTestActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @After
    public void close() {
        ChatFixture.closeSocket();
    }

    /**
     * Never a reviewer: a question another answerer solved reaches the online answerer; its 质检 opens the tips page
     * (help page from the xbzx.qualityUrl setting), which switches reviewing on; a 错误 verdict with a tag is recorded.
     */
    @Test
    public void aNewReviewerOpensReviewingThenJudgesASolvedQuestionWrong() {
        ActivityStackReset.forThisTest();
        Answerers.logInApproved("11400000401");
        // Set before the socket connects and the screen opens, so both read it.
        LoginPrefs.setCheckState(2);
        ChatFixture.connect();
        String groupId = Answerers.solvedByAnother("11400000402", "11400000403", "三角函数求值");
        // The solved question comes in over the socket, so the group cache is polled until it
        // holds it.
        MainLooperWait.until("the quality question", () -> ChatMessageManager.getInstance().getGroupCache().getGroup(groupId) != null);
        AoGroup g = ChatMessageManager.getInstance().getGroupCache().getGroup(groupId);
        QualityTestActivity q = Robolectric.buildActivity(QualityTestActivity.class, new Intent().putExtra("groupInfo", g)).setup().get();
        MainLooperWait.until("statistics", () -> ((TextView) q.findViewById(R.id.tv_statistic_info)).getText().length() > 0);
        MainLooperWait.until("messages", () -> ViewText.contains(q.getWindow().getDecorView(), "三角函数求值"));

        q.findViewById(R.id.bt_quality_test).performClick();
        // peek waits without consuming the intent, which get then takes.
        MainLooperWait.until("tips page", () -> shadowOf(q).peekNextStartedActivity() != null);
        Intent tipsPage = shadowOf(q).getNextStartedActivity();
        assertEquals(QualityTestTipsActivity.class.getName(), tipsPage.getComponent().getClassName());
        QualityTestTipsActivity tips = Robolectric.buildActivity(QualityTestTipsActivity.class, tipsPage).setup().get();
        // The WebView is found by walking the window's views, as the test uses no id for it.
        WebView web = (WebView) findWebView(tips.getWindow().getDecorView());
        assertEquals(System.getProperty("xbzx.qualityUrl"), shadowOf(web).getLastLoadedUrl());
        tips.findViewById(R.id.bt_open_quality_test).performClick();
        // This toast is the only sign that reviewing was switched on, and the next tap on 质检
        // depends on it.
        MainLooperWait.until("opened", () -> "开通成功".equals(ShadowToast.getTextOfLatestToast()));

        q.findViewById(R.id.bt_quality_test).performClick();
        MainLooperWait.until("judge dialog", () -> ShadowDialog.getLatestDialog() instanceof QualityJudgeDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.rb_judge_wrong).performClick();
        ViewGroup labels = d.findViewById(R.id.layout_evaluation_label);
        // Tags load after the 错误 choice, so the first one is clicked only once the list has
        // children.
        MainLooperWait.until("labels", () -> labels.getChildCount() > 0);
        labels.getChildAt(0).performClick();
        d.findViewById(R.id.btn_ok).performClick();
        // The complete button showing marks that the verdict was accepted.
        MainLooperWait.until("judged", () -> q.findViewById(R.id.bt_quality_complete).getVisibility() == View.VISIBLE);
        JsonObject recorded = StandInCalls.call(LoginPrefs.getAccessToken(), "POST", "xueba/quality/into?groupId=" + groupId, null).getAsJsonObject();
        // The record for the group must show features 1 and stars 0 after a 错误 verdict with one
        // tag.
        assertEquals(1, recorded.get("features").getAsInt());
        assertEquals(0, recorded.get("stars").getAsInt());
    }

    /**
     * Depth-first search that returns the first WebView met, or null when the tree holds none.
     */
    private static View findWebView(View v) {
        if (v instanceof WebView) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }
}
