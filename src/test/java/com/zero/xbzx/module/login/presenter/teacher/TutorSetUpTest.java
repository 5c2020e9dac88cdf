/*
 * Drives the teacher app's first set-up screens under Robolectric against the shared test Backend:
 * picking subjects in TeacherSubjectActivity, and picking a tutor type in
 * SettingTutorTypeFragment. Each test logs in its own account and starts from a reset activity
 * stack, so saved subjects and started activities from one test do not show up in the other. The
 * tap helper waits for a tag's text to appear, then clicks the view that is the direct child of
 * the TagFlowLayout holding that text.
 */
package com.zero.xbzx.module.login.presenter.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.zero.xbzx.R;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.usercenter.certify.TeacherCertificatingActivity;
import com.zero.xbzx.module.usercenter.presenter.TeacherSubjectManagerActivity;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.ActivityStackReset;
import com.zero.xbzx.testing.Answerers;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.testing.StandInCalls;
import com.zero.xbzx.testing.ViewText;
import com.zero.xbzx.ui.flowlayout.TagFlowLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.teacher.MainApplication.class)
public class TutorSetUpTest {

    /**
     * Calls Backend.get() once before any test, so its setup is done before the first activity is
     * built.
     */
    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @Before
    public void stack() {
        // Runs before each test so activities started by an earlier test are not left on the
        // stack.
        ActivityStackReset.forThisTest();
    }

    /**
     * Precondition: the text must sit inside a TagFlowLayout under root; the climb stops only at a
     * view whose parent is a TagFlowLayout, so otherwise it walks past root and the cast to View
     * breaks.
     */
    private static void tap(View root, String text) {
        // The tags come from an asynchronous load, so the text is polled for before the lookup.
        MainLooperWait.until(text, () -> ViewText.contains(root, text));
        View tag = ViewText.find(root, text);
        while (!(tag.getParent() instanceof TagFlowLayout)) tag = (View) tag.getParent();
        tag.performClick();
    }

    /** First set-up: pick a subject, submit the labels, go on to the subject list as a new registrant. */
    @Test
    public void chooseSubjectsThenTheSubjectList() {
        Accounts.logIn("11400000801", Answerers.ANSWERER);
        // is_edit false selects the first set-up path, which ends by opening the subject list
        // rather than returning.
        TeacherSubjectActivity a = Robolectric.buildActivity(TeacherSubjectActivity.class, new Intent().putExtra("is_edit", false)).setup().get();
        tap(a.findViewById(R.id.tag_high_class_layout), "物理");
        a.findViewById(R.id.btn_setting_user_info_next).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the started Intent, because a lambda may
        // only capture effectively final locals; polling is needed because the submit completes
        // asynchronously.
        MainLooperWait.until("subject list", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(TeacherSubjectManagerActivity.class.getName(), next[0].getComponent().getClassName());
        // is_register true tells the subject list that the user is a new registrant.
        assertTrue(next[0].getBooleanExtra("is_register", false));
        assertTrue(LoginPrefs.isUserInfoFilled());
        // Reads the saved subjects back from the backend and checks that the picked label is
        // stored with no children and selected set to 1.
        assertTrue(StandInCalls.call(LoginPrefs.getAccessToken(), "GET", "rate/ability/findMySubjects", null).toString()
                .contains("\"labelValue\":\"21304\",\"children\":[],\"selected\":1"));
    }

    /** Tutor type: a career teacher goes to certification; a college student goes on to grades and subjects. */
    @Test
    public void tutorTypeLeadsOn() {
        Accounts.logIn("11400000802", Answerers.ANSWERER);
        // A bare FragmentActivity with a FrameLayout carrying the edit_user_info_content id hosts
        // the fragment; the fragment is added into that id and later replaced there.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout box = new FrameLayout(host);
        box.setId(R.id.edit_user_info_content);
        host.setContentView(box);
        // commitNow attaches the fragment and builds its views synchronously, so box already holds
        // the tags when tap runs.
        host.getSupportFragmentManager().beginTransaction().add(R.id.edit_user_info_content, new SettingTutorTypeFragment()).commitNow();
        tap(box, "职业老师");
        box.findViewById(R.id.btn_setting_tutor_type_next).performClick();
        // No wait here: the certification screen is expected to be started directly by the click.
        assertEquals(TeacherCertificatingActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        tap(box, "大学生");
        box.findViewById(R.id.btn_setting_tutor_type_next).performClick();
        // The college-student choice swaps the same container over to
        // SettingTutorshipInfoFragment, which is polled for because the swap is not immediate.
        MainLooperWait.until("grades step", () -> host.getSupportFragmentManager().findFragmentById(R.id.edit_user_info_content) instanceof SettingTutorshipInfoFragment);
    }
}
