/*
 * A Robolectric test in the answerer app: an approved answerer solves one question posted by
 * another user, then opens the achievement card. The test checks that the solved count and the
 * income label appear, and that sharing with no WeChat client installed ends in a toast.
 */
package com.zero.xbzx.module.usercenter.presenter;

import static org.junit.Assert.assertEquals;

import com.zero.xbzx.R;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.testing.Answerers;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;

import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** An answerer with one solved question shares its achievement card; no WeChat here, so the share says so. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.teacher.MainApplication.class)
public class ShareMyAchievementActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @Test
    public void achievementCardAndShare() {
        // The answerer must be approved and logged in before it can take and solve the other
        // user's question with its own access token.
        Answerers.logInApproved("11400000701");
        Answerers.solve(Answerers.taken(LoginPrefs.getAccessToken(), "11400000702", "数列求和"));

        ShareMyAchievementActivity s = Robolectric.buildActivity(ShareMyAchievementActivity.class).setup().get();
        // the answerer's card: income and questions answered
        MainLooperWait.until("achievement", () -> "1道".equals(((TextView) s.findViewById(R.id.tv_solve_question_count)).getText().toString()));
        assertEquals("累计收入", ((TextView) s.findViewById(R.id.tv_growth_stats_label)).getText().toString());
        s.findViewById(R.id.ll_share_2wechat).performClick();
        // No WeChat client exists under Robolectric, so the share is only expected to end with
        // this toast.
        MainLooperWait.until("no WeChat", () -> "请安装微信客户端！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
