/*
 * Robolectric tests of binding a child account to a parent account from the parent home screen, by
 * password or by SMS code, plus the loading of bound children at app start and their removal at
 * logout. openBindDialog logs the parent in, builds the home screen and clicks the bind icon in
 * the nested home fragment. submit fills the dialog, presses OK and waits for either an error or
 * the bound child's avatar. Children are registered beforehand through Parents, and results are
 * checked in the dialog, in LoginPrefs and in BindChildCache.
 */
package com.zero.xbzx.parent.module.bindchild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.parent.module.bindchild.presenter.ChildrenFragment;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BindChildTest {
    /**
     * Set only by openBindDialog, so homeContent must not be called before it.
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

    private AlertDialog openBindDialog(String parent) {
        Parents.logIn(parent);
        home = Robolectric.buildActivity(ParentMainActivity.class).setup().get();
        // The bind icon sits in the first child fragment of the first top-level fragment, so both
        // fragment managers are walked.
        Fragment page = home.getSupportFragmentManager().getFragments().get(0);
        page.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.iv_bind_view).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Returns the error text, or an empty string when the bind succeeded.
     */
    private static String submit(AlertDialog dialog, String phone, String secret) {
        TextView error = dialog.findViewById(R.id.tv_error);
        // The error is cleared first so the wait below cannot mistake an earlier error for the
        // answer to this submit.
        error.setText("");
        ((EditText) dialog.findViewById(R.id.et_mobile)).setText(phone);
        ((EditText) dialog.findViewById(R.id.et_password)).setText(secret);
        dialog.findViewById(R.id.btn_ok).performClick();
        // Ends on either outcome: an error text, or the child avatar view appearing in the dialog.
        MainLooperWait.until("verification", () -> error.getText().length() > 0 || dialog.findViewById(R.id.iv_bind_child_avatar) != null);
        return error.getText().toString();
    }

    private Fragment homeContent() {
        return home.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void aChildIsBoundAfterItsPasswordIsChecked() {
        String child = "11100000102";
        Parents.signUpChild(child, "abc123");
        AlertDialog dialog = openBindDialog("11100000101");

        // Checks run in this order: invalid phone, empty password, wrong password, and only then a
        // correct bind.
        assertEquals("手机号不合法", submit(dialog, "", "abc123"));
        assertEquals("密码不能为空", submit(dialog, child, ""));
        assertEquals("密码错误", submit(dialog, child, "abc124"));
        assertEquals("", submit(dialog, child, "abc123"));
        // The default remark ends with the child's last four digits: 11100000102 gives 0102.
        assertEquals("用户0102", ((TextView) dialog.findViewById(R.id.tv_remark)).getText().toString());
        // Tapping the found child's avatar completes the bind and switches the home content to
        // ChildrenFragment.
        dialog.findViewById(R.id.iv_bind_child_avatar).performClick();
        MainLooperWait.until("the children screen", () -> homeContent() instanceof ChildrenFragment);
        assertFalse(dialog.isShowing());
        assertTrue(LoginPrefs.isBindChild());
        assertEquals(child, BindChildCache.getBindChildren().get(0).getChildname());
    }

    @Test
    public void bySmsAWrongCodeIsRefusedAndTheRightOneFindsTheChild() {
        String child = "11100000104";
        Parents.signUpChild(child, "abc123");
        AlertDialog dialog = openBindDialog("11100000103");
        // Switches the dialog from password mode to SMS code mode.
        dialog.findViewById(R.id.tv_password_type).performClick();
        EditText mobile = dialog.findViewById(R.id.et_mobile);
        mobile.setText(child);
        // The phone field groups the digits as 3, 4 and 4 with spaces as the text is set.
        assertEquals("111 0000 0104", mobile.getText().toString());
        TextView getCode = dialog.findViewById(R.id.btn_get_verify_code);
        getCode.performClick();
        MainLooperWait.until("the SMS code", () -> Backend.get().smsCode(child) != null);
        // The countdown has started once the get-code button no longer shows its initial label.
        MainLooperWait.until("the countdown", () -> !"获取验证码".contentEquals(getCode.getText()));
        assertEquals("验证码不能为空", submit(dialog, child, ""));
        // Builds a code that cannot match the real one: "1111" if the real code starts with
        // "0000", else "0000"; for example, a real code 482913 gives "0000".
        String wrong = Backend.get().smsCode(child).startsWith("0000") ? "1111" : "0000";
        assertEquals("验证码错误", submit(dialog, child, wrong));
        // After a refused code the OK button stays visible, so the right code can still be
        // submitted.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_ok).getVisibility());
        assertEquals("", submit(dialog, child, Backend.get().smsCode(child)));
        assertEquals("用户0104", ((TextView) dialog.findViewById(R.id.tv_remark)).getText().toString());
    }

    @Test
    public void aLoggedInParentsChildrenAreFetchedAtStartAndDroppedAtLogout() {
        Parents.logIn("11100000105");
        Parents.bindNewChild("11100000106");
        // Wipes the local cache and flag so that only the fetch at app start can fill them again.
        BindChildCache.saveBindChildren(null);
        LoginPrefs.setBindChild(false);

        // Running Application.onCreate again triggers the start-up fetch of bound children.
        RuntimeEnvironment.getApplication().onCreate();
        MainLooperWait.until("the children", () -> LoginPrefs.isBindChild());
        assertEquals("11100000106", BindChildCache.getBindChildren().get(0).getChildname());

        // BindChildInitializer, registered at start, listens for the logout
        EventBus.getInstance().post(new Event("login_state_change", false));
        assertTrue(BindChildCache.getBindChildren().isEmpty());
        assertFalse(LoginPrefs.isBindChild());
    }
}
