package com.zero.xbzx.module.usercenter.presenter;

import com.google.gson.JsonObject;
import com.zero.xbzx.R;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.testing.Answerers;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.testing.StandInCalls;

import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An answerer with one solved question shares its achievement card; no WeChat here, so the share says so. */
@RunWith(RobolectricTestRunner.class)
public class ShareMyAchievementActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @Test
    public void achievementCardAndShare() {
        Answerers.logInApproved("11400000701");
        Object[] asked = Answerers.ask("11400000702", "数列求和", 0);
        String groupId = ((JsonObject) asked[1]).get("groupId").getAsString();
        JsonObject a = StandInCalls.call(LoginPrefs.getAccessToken(), "POST", "xueba/answer/quotation?groupId=" + groupId + "&money=500", null).getAsJsonObject();
        Answerers.acceptQuote((String) asked[0], "11400000702", a.get("answerId").getAsString(), 500);
        StandInCalls.call((String) asked[0], "POST", "xueba/group/solved?groupId=" + groupId, null);

        ShareMyAchievementActivity s = Robolectric.buildActivity(ShareMyAchievementActivity.class).setup().get();
        // the parent app's config shows the asker's card: questions solved
        MainLooperWait.until("achievement", () -> "1道".equals(((TextView) s.findViewById(R.id.tv_solve_question_count)).getText().toString()));
        s.findViewById(R.id.ll_share_2wechat).performClick();
        MainLooperWait.until("no WeChat", () -> "请安装微信客户端！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
