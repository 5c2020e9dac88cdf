/*
 * Checks the parent's "my" tab. A new parent logs in, ParentMainActivity is built directly without
 * the splash, and the bottom bar is switched to the my-center tab. Each row is then tapped in
 * turn, and the test checks which activity it starts and the extras passed.
 */
package com.zero.xbzx.parent.module.mycenter.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.widget.TextView;

import com.zero.xbzx.module.login.model.UserInfo;
import com.zero.xbzx.module.usercenter.h5.WebViewActivity;
import com.zero.xbzx.module.usercenter.presenter.AboutUsActivity;
import com.zero.xbzx.module.usercenter.presenter.SettingActivity;
import com.zero.xbzx.module.usercenter.presenter.UserInfoActivity;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.parent.module.familycard.presenter.FamilyCardActivity;
import com.zero.xbzx.parent.module.home.presenter.ParentMainActivity;
import com.zero.xbzx.testing.ActivityStackReset;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.testing.Parents;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParentUserCenterFragmentTest {
    /**
     * Set by the test before any tap, since tap reads it.
     */
    private ParentMainActivity home;

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @Before
    public void freshActivityStack() {
        ActivityStackReset.forThisTest();
    }

    /**
     * Returns null when the click started no activity. Each call consumes the Intent it returns,
     * so every tap is checked right after it is made.
     */
    private Intent tap(int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void myTabShowsTheParentAndOpensEachRow() {
        Parents.logIn("11100000401");
        home = Robolectric.buildActivity(ParentMainActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation_bottom)).setSelectedItemId(R.id.navigation_my);
        TextView name = home.findViewById(R.id.tv_user_name);
        // The name arrives asynchronously. The expected name ends with the phone's last four
        // digits.
        MainLooperWait.until("the parent's name", () -> "用户0401".contentEquals(name.getText()));

        Intent info = tap(R.id.ll_user_info);
        assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
        // The user-info row passes the logged-in user's UserInfo, whose username is the phone
        // number used to log in.
        assertEquals("11100000401", ((UserInfo) info.getSerializableExtra("intent_key_user_info")).getUsername());
        assertEquals(FamilyCardActivity.class.getName(), tap(R.id.ll_my_family_card).getComponent().getClassName());
        Intent help = tap(R.id.ll_help_and_feedback);
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("helpAndFeedback", help.getStringExtra("intent_key_for_web_view"));
        assertEquals(AboutUsActivity.class.getName(), tap(R.id.ll_about_us).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), tap(R.id.ll_settiing).getComponent().getClassName());
        // The refund row must start no activity.
        assertNull(tap(R.id.ll_my_refund_management));
    }
}
