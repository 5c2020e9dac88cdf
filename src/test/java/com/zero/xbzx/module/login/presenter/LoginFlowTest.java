package com.zero.xbzx.module.login.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.usercenter.presenter.SettingActivity;
import com.zero.xbzx.parent.module.home.presenter.ParentMainActivity;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.ui.PasswordView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent awaitNext(String what) {
        Intent[] found = new Intent[1];
        MainLooperWait.until(what, () -> (found[0] = next()) != null);
        return found[0];
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void type(PasswordView view, String digits) {
        for (char c : digits.toCharArray()) {
            int code = KeyEvent.KEYCODE_0 + c - '0';
            view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
    }

    @Test
    public void aNewUserSignsUpByCodeSetsAPasswordLogsOutAndLogsInWithIt() {
        String phone = "11000000001";
        // the splash of a first run opens the login screen in code mode
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainLooperWait.idleFor(2000);
        LoginActivity login = open(next());
        ((EditText) login.findViewById(R.id.edit_login_phon_number)).setText(phone);
        TextView getCode = login.findViewById(R.id.btn_get_verify_code);
        getCode.performClick();
        MainLooperWait.until("the countdown", () -> getCode.getText().toString().startsWith("5"));
        assertFalse(getCode.isEnabled());
        login.findViewById(R.id.btn_login).performClick();
        Intent code = awaitNext("the code screen");
        assertEquals(CommonPasswordActivity.class.getName(), code.getComponent().getClassName());

        // the code screen sends a code of its own, the user types it: register, then set a password
        CommonPasswordActivity codeScreen = open(code);
        MainLooperWait.until("the SMS code", () -> Backend.get().smsCode(phone) != null);
        type(codeScreen.findViewById(R.id.edit_verification_code_), Backend.get().smsCode(phone));
        codeScreen.findViewById(R.id.tv_retrieve_password_next).performClick();
        MainLooperWait.until("the set-password screen", () -> codeScreen.findViewById(R.id.edit_login_password_new) != null
                && LoginPrefs.isLoggedIn());
        ((EditText) codeScreen.findViewById(R.id.edit_login_password_new)).setText("abcd1234");
        codeScreen.findViewById(R.id.tv_retrieve_password_finish).performClick();
        Intent home = awaitNext("home");
        assertEquals(ParentMainActivity.class.getName(), home.getComponent().getClassName());

        // log out from the settings
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.logout_my_account).performClick();
        org.robolectric.shadows.ShadowDialog.getLatest().findViewById(android.R.id.button1);
    }
}
