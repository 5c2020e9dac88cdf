/*
 * Robolectric tests of the student app's user centre, run with the student MainApplication. A
 * student logs in through Accounts with role 1, a screen is built, and the test waits on the main
 * looper before checking dialogs, views and backend state read through PayApi and UserInfoApi. One
 * test covers the reward for sharing the study card; the other checks that each row of the user
 * centre starts the expected screen.
 */
package com.zero.xbzx.module.usercenter.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.api.user.UserInfoApi;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.module.home.presenter.MainActivity;
import com.zero.xbzx.module.money.presenter.StudentPurseActivity;
import com.zero.xbzx.module.refund.presenter.RefundManagerActivity;
import com.zero.xbzx.module.usercenter.certify.HStudentCertificatingActivity;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.ActivityStackReset;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.student.MainApplication.class)
public class AskerCentreTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @Before
    public void freshActivityStack() {
        ActivityStackReset.forThisTest();
    }

    /**
     * Reads a TextView's text by id from a dialog; throws if the dialog has no such view.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void sharingTheStudyCardEarnsAVoucherOnce() {
        Accounts.logIn("11300000040", 1);
        ShareCardActivity card = Robolectric.buildActivity(ShareCardActivity.class).setup().get();
        // Opening the card first shows the tip dialog, before any share.
        assertEquals("提示", text(ShadowDialog.getLatestDialog(), R.id.tv_tip));
        // The study record has loaded once the day count ends with the day suffix.
        MainLooperWait.until("study record", () -> ((TextView) card.findViewById(R.id.tv_studay_day)).getText().toString().endsWith("天"));
        // a finished WeChat share (WXEntryActivity) reports back with this event
        Dialog before = ShadowDialog.getLatestDialog();
        // Posting the event on the app's EventBus stands in for the share callback.
        EventBus.getInstance().post(new Event("share_pic_result"));
        MainLooperWait.until("reward", () -> ShadowDialog.getLatestDialog() != before);
        assertEquals("分享成功", text(ShadowDialog.getLatestDialog(), R.id.tv_tip));
        assertEquals("分享成功，获得1学豆提问代金券", text(ShadowDialog.getLatestDialog(), R.id.tv_content));
        // The backend must now record the share, and after this one share exactly one voucher is
        // listed.
        assertTrue(RetrofitHelper.create(PayApi.class).isShared().blockingFirst().getResult());
        assertEquals(1, RetrofitHelper.create(PayApi.class).queryMyVoucherList(1).blockingFirst().getResult().size());
    }

    @Test
    public void theUserCentreShowsTheUserAndOpensItsRows() {
        Accounts.logIn("11300000041", 1);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The expected nickname comes from the backend, then the wait lasts until the header shows
        // the same name.
        JsonObject detail = (JsonObject) RetrofitHelper.create(UserInfoApi.class).queryUserInfoDetail().blockingFirst().getResult();
        String nickname = detail.getAsJsonObject("sysUser").get("nickname").getAsString();
        MainLooperWait.until("user info", () -> ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString().equals(nickname));
        // rows and opened are parallel arrays: clicking rows[i] must start opened[i].
        // getNextStartedActivity consumes the intent, so each click is checked against its own
        // start.
        int[] rows = {R.id.ll_my_purse, R.id.ll_my_refund_management, R.id.ll_qualify_teacher, R.id.ll_certificate_teacher,
                R.id.ll_about_us, R.id.ll_settiing};
        Class<?>[] opened = {StudentPurseActivity.class, RefundManagerActivity.class, TeacherSubjectManagerActivity.class,
                HStudentCertificatingActivity.class, AboutUsActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf((Activity) home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.ll_user_info).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf((Activity) home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.ll_help_and_feedback).performClick();
        // The help row opens the web page screen with the key "helpAndFeedback" instead of a
        // dedicated screen.
        assertEquals("helpAndFeedback", shadowOf((Activity) home).getNextStartedActivity().getStringExtra("intent_key_for_web_view"));
    }
}
