/*
 * Checks which child page the answering app's home tab builds from the login state, then follows
 * each page's taps. The login and the user-info flag are written to LoginPrefs before MainActivity
 * is built, so its first load sees them. With the flag false the unauthorised page leads through
 * JoinTeacherActivity and ApplyForCertificatingActivity to HStudentCertificatingActivity. With it
 * true the statistics page first refuses to start answering, then starts once the account is
 * approved. Robolectric only records started activities, so each next screen is built by hand from
 * the captured intent.
 */
package com.zero.xbzx.module.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zero.xbzx.R;
import com.zero.xbzx.module.answer.presenter.TeacherHomeFragment;
import com.zero.xbzx.module.answer.presenter.TeacherStatisticFragment;
import com.zero.xbzx.module.answer.presenter.TeacherUnAuthFragment;
import com.zero.xbzx.module.certification.page.presenter.JoinTeacherActivity;
import com.zero.xbzx.module.home.presenter.MainActivity;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.messagecenter.presenter.CommonActivity;
import com.zero.xbzx.module.messagecenter.presenter.SystemCenterActivity;
import com.zero.xbzx.module.usercenter.certify.HStudentCertificatingActivity;
import com.zero.xbzx.module.usercenter.presenter.ApplyForCertificatingActivity;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.Answerers;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.StandInCalls;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.testing.ViewText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.teacher.MainApplication.class)
public class TeacherHomeTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    /** The page the home tab (TeacherHomeFragment) of the answering app's MainActivity shows. */
    static Fragment page(MainActivity a) {
        // get() throws when no TeacherHomeFragment is attached, failing the test at once instead
        // of later on a null.
        Fragment f = a.getSupportFragmentManager().getFragments().stream().filter(p -> p instanceof TeacherHomeFragment).findFirst().get();
        // The child page is added after setup returns, so the layout_content slot is polled until
        // it holds a fragment.
        MainLooperWait.until("child page", () -> f.getChildFragmentManager().findFragmentById(R.id.layout_content) != null);
        return f.getChildFragmentManager().findFragmentById(R.id.layout_content);
    }

    @Test
    public void unapprovedAnswererIsSentToCertification() {
        Accounts.logIn("11400000001", Answerers.ANSWERER);
        LoginPrefs.setUserInfoFilled(false);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment page = page(a);
        assertTrue(page instanceof TeacherUnAuthFragment);
        page.getView().findViewById(R.id.tv_to_certifi).performClick();
        Intent join = shadowOf(a).getNextStartedActivity();
        assertEquals(JoinTeacherActivity.class.getName(), join.getComponent().getClassName());

        JoinTeacherActivity j = Robolectric.buildActivity(JoinTeacherActivity.class, join).setup().get();
        j.findViewById(R.id.rl_student_join).performClick();
        Intent apply = shadowOf(j).getNextStartedActivity();
        assertEquals(ApplyForCertificatingActivity.class.getName(), apply.getComponent().getClassName());
        ApplyForCertificatingActivity ap = Robolectric.buildActivity(ApplyForCertificatingActivity.class, apply).setup().get();
        ap.findViewById(R.id.btn_start_certificating).performClick();
        assertEquals(HStudentCertificatingActivity.class.getName(), shadowOf(ap).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statisticsAndTakeRestBeforeApproval() {
        Accounts.logIn("11400000002", Answerers.ANSWERER);
        LoginPrefs.setUserInfoFilled(true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment page = page(a);
        assertTrue(page instanceof TeacherStatisticFragment);
        // start answering while not yet approved: the stand-in answers -1, said in a dialog
        page.getView().findViewById(R.id.tv_working).performClick();
        // The refusal comes back from the backend asynchronously, so the dialog is waited for
        // instead of being read right after the tap.
        MainLooperWait.until("refusal dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ViewText.contains(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "答题资格尚未审核完成"));

        // once approved, the same tap starts answering
        Answerers.logInApprovedKeepingSession("11400000002");
        ShadowDialog.getLatestDialog().dismiss();
        page.getView().findViewById(R.id.tv_working).performClick();
        // Polls the backend instead of the page: status 1 in today's statistics is what the tap
        // should have set.
        MainLooperWait.until("working", () -> StandInCalls.call(LoginPrefs.getAccessToken(), "GET", "xueba/teacher/home/todayStatistical", null)
                .getAsJsonObject().getAsJsonObject("statistics").get("status").getAsInt() == 1);

        page.getView().findViewById(R.id.rl_home_system_msg).performClick();
        assertEquals(SystemCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        page.getView().findViewById(R.id.rl_real_name).performClick();
        Intent cert = shadowOf(a).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), cert.getComponent().getClassName());
        // The false default makes a missing extra fail the assertion.
        assertTrue(cert.getBooleanExtra("key_is_real_name", false));
    }
}
