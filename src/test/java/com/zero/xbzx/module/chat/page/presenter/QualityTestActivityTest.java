package com.zero.xbzx.module.chat.page.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.okhttp.GsonCreator;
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

    /** A question another answerer solved, as the stand-in hands it to online quality reviewers. */
    private static AoGroup solvedByAnother(String answerer, String asker) {
        String groupId = Answerers.solvedByAnother(answerer, asker, "三角函数求值");
        AoGroup g = GsonCreator.getGson().fromJson(StandInCalls.call(LoginPrefs.getAccessToken(), "GET", "xueba/group/info?groupId=" + groupId, null), AoGroup.class);
        g.setIsQualityTest(true);
        return g;
    }

    /** Not yet a reviewer: the tips page (help page from the xbzx.qualityUrl setting) opens it; then a solved question is reviewed and judged. */
    @Test
    public void openReviewingThenJudgeASolvedQuestion() {
        ActivityStackReset.forThisTest();
        Answerers.logInApproved("11400000401");
        LoginPrefs.setCheckState(2);
        ChatFixture.connect();

        QualityTestTipsActivity tips = Robolectric.buildActivity(QualityTestTipsActivity.class).setup().get();
        WebView web = (WebView) findWebView(tips.getWindow().getDecorView());
        assertEquals(System.getProperty("xbzx.qualityUrl"), shadowOf(web).getLastLoadedUrl());
        tips.findViewById(R.id.bt_open_quality_test).performClick();
        MainLooperWait.until("opened", () -> "开通成功".equals(ShadowToast.getTextOfLatestToast()));

        AoGroup g = solvedByAnother("11400000402", "11400000403");
        QualityTestActivity q = Robolectric.buildActivity(QualityTestActivity.class, new Intent().putExtra("groupInfo", g)).setup().get();
        MainLooperWait.until("statistics", () -> ((TextView) q.findViewById(R.id.tv_statistic_info)).getText().length() > 0);
        MainLooperWait.until("messages", () -> ViewText.contains(q.getWindow().getDecorView(), "三角函数求值"));
        q.findViewById(R.id.bt_quality_test).performClick();
        MainLooperWait.until("judge dialog", () -> ShadowDialog.getLatestDialog() instanceof QualityJudgeDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.rb_judge_right).performClick();
        ((RatingBar) d.findViewById(R.id.rb_level)).setRating(4);
        ViewGroup labels = d.findViewById(R.id.layout_evaluation_label);
        MainLooperWait.until("labels", () -> labels.getChildCount() > 0);
        labels.getChildAt(0).performClick();
        d.findViewById(R.id.btn_ok).performClick();
        MainLooperWait.until("judged", () -> q.findViewById(R.id.bt_quality_complete).getVisibility() == View.VISIBLE);
    }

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
