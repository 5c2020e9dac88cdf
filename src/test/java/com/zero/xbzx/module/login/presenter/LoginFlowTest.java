/*
 * Walks the login screens of the default application, whose home is ParentMainActivity, against
 * the test backend. The paths covered are code sign-up with a password, logout from the settings
 * and password login; the code button's phone checks and 60-second countdown; a wrong password
 * leading to the code screen where a wrong code is refused; and a reset of a forgotten password
 * followed by a code login. Under Robolectric, a started activity does not open by itself, so each
 * test reads the Intent with next or awaitNext and builds it with open. The static helpers are
 * reused by SignUpTest.
 */
package com.zero.xbzx.module.login.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.usercenter.presenter.SettingActivity;
import com.zero.xbzx.parent.module.home.presenter.ParentMainActivity;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.ActivityStackReset;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.ui.PasswordView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @Before
    public void fresh() {
        // Resets the activity stack before each test, so Intents left over from an earlier test
        // are not read as this one's.
        ActivityStackReset.forThisTest();
    }

    @After
    public void logOut() throws InterruptedException {
        // requests still in flight (push id, children) must not meet a cleared login: a 401 would log out
        Thread.sleep(300);
        // Clears the stored login only after the pause, so each test starts logged out.
        LoginPrefs.clearAll();
    }

    /**
     * Robolectric's getNextStartedActivity removes the Intent it returns, so each started screen
     * is seen once; null means none is pending.
     */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The one-element array lets the lambda hand out the Intent it consumed; the first started
     * Intent of any kind is returned, so callers check its class themselves.
     */
    public static Intent awaitNext(String what) {
        Intent[] found = new Intent[1];
        MainLooperWait.until(what, () -> (found[0] = next()) != null);
        return found[0];
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // Needs an explicit Intent, because the activity class is loaded from the component's
            // class name.
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void type(PasswordView view, String digits) {
        for (char c : digits.toCharArray()) {
            // Digit key codes are consecutive, so '7' maps to KEYCODE_0 + 7, which is KEYCODE_7;
            // only the characters 0 to 9 map to digit keys.
            int code = KeyEvent.KEYCODE_0 + c - '0';
            view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
    }

    @Test
    public void aNewUserSignsUpByCodeSetsAPasswordLogsOutAndLogsInWithIt() {
        String phone = "11000000001";
        // the splash of a first run opens the login screen in code mode
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2000 ms of looper time lets the splash run its delay and start the login screen.
        MainLooperWait.idleFor(2000);
        LoginActivity login = open(next());
        ((EditText) login.findViewById(R.id.edit_login_phon_number)).setText(phone);
        TextView getCode = login.findViewById(R.id.btn_get_verify_code);
        getCode.performClick();
        // The button reads "60s" once the code request has gone out and the countdown has begun.
        MainLooperWait.until("the countdown", () -> getCode.getText().toString().equals("60s"));
        assertFalse(getCode.isEnabled());
        // In code mode, the login click opens the code screen, which asks for its own SMS code, as
        // the wait below shows.
        login.findViewById(R.id.btn_login).performClick();
        Intent code = awaitNext("the code screen");
        assertEquals(CommonPasswordActivity.class.getName(), code.getComponent().getClassName());

        // the code screen sends a code of its own, the user types it: register, then set a password
        CommonPasswordActivity codeScreen = open(code);
        MainLooperWait.until("the SMS code", () -> Backend.get().smsCode(phone) != null);
        type(codeScreen.findViewById(R.id.edit_verification_code_), Backend.get().smsCode(phone));
        codeScreen.findViewById(R.id.tv_retrieve_password_next).performClick();
        // Registration and the password step happen inside the same activity, so the test waits
        // for both the password field and a stored login.
        MainLooperWait.until("the set-password screen", () -> codeScreen.findViewById(R.id.edit_login_password_new) != null
                && LoginPrefs.isLoggedIn());
        ((EditText) codeScreen.findViewById(R.id.edit_login_password_new)).setText("abcd1234");
        codeScreen.findViewById(R.id.tv_retrieve_password_finish).performClick();
        Intent home = awaitNext("home");
        assertEquals(ParentMainActivity.class.getName(), home.getComponent().getClassName());

        // log out from the settings
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Holder the subscriber can write to from the lambda; null means no login-state event yet.
        Boolean[] state = {null};
        EventSubscriber loginState = new EventSubscriber() {
            @Override
            public void onEvent(Event event) {
                state[0] = (Boolean) event.getArgs()[0];
            }

            @Override
            public String getTag() {
                return "login_state_change";
            }
        };
        EventBus.getInstance().register(loginState);
        settings.findViewById(R.id.logout_my_account).performClick();
        // Confirms the logout dialog; the app must then start the login screen and send false on
        // "login_state_change".
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        Intent out = awaitNext("the login screen");
        assertEquals(LoginActivity.class.getName(), out.getComponent().getClassName());
        assertFalse(LoginPrefs.isLoggedIn());
        MainLooperWait.until("the logout event", () -> Boolean.FALSE.equals(state[0]));
        EventBus.getInstance().unregister(loginState);

        // password mode: phone + the password set above
        login = open(out);
        // Switches the login screen from code mode to password mode.
        login.findViewById(R.id.tv_pasword_login).performClick();
        ((EditText) login.findViewById(R.id.edit_login_phon_number)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_login_method_value)).setText("abcd1234");
        login.findViewById(R.id.btn_login).performClick();
        home = awaitNext("home after the password login");
        assertEquals(ParentMainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(LoginPrefs.isLoggedIn());
        assertEquals(phone, LoginPrefs.getUserName());
    }

    static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("key_user_action", false)).setup().get();
    }

    @Test
    public void theCodeButtonChecksThePhoneAndCountsDownSixtySeconds() {
        LoginActivity login = loginScreen();
        TextView getCode = login.findViewById(R.id.btn_get_verify_code);
        TextView tips = login.findViewById(R.id.tv_input_tips);
        // empty field: refused with a toast, nothing sent
        getCode.performClick();
        assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(getCode.isEnabled());
        EditText phone = login.findViewById(R.id.edit_login_phon_number);
        phone.setText("1100000");
        // Seven digits are flagged as invalid in the tips text and keep the login button disabled.
        assertEquals("手机号不合法", tips.getText().toString());
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        phone.setText("11000000002");
        // The field formats the number in 3-4-4 groups with spaces, so eleven digits become "110
        // 0000 0002".
        assertEquals("110 0000 0002", phone.getText().toString());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        getCode.performClick();
        MainLooperWait.until("the countdown", () -> "60s".equals(getCode.getText().toString()));
        assertNotNull(Backend.get().smsCode("11000000002"));
        // After 30 s of looper time the label reads 30s or 31s, depending on how the ticks line up
        // with the start.
        MainLooperWait.idleFor(30_000);
        assertTrue(getCode.getText().toString().matches("3[01]s"));
        assertFalse(getCode.isEnabled());
        // 31 s more makes 61 s in all, past the 60 s countdown, so the button is enabled again
        // with the again text.
        MainLooperWait.idleFor(31_000);
        assertTrue(getCode.isEnabled());
        assertEquals(login.getString(R.string.login_get_verification_code_again), getCode.getText().toString());
    }

    @Test
    public void aWrongPasswordOffersTheCodeScreenAndAWrongCodeIsRefused() {
        String phone = "11000000003";
        Accounts.signUp(phone, Accounts.PARENT);
        // The token from sign-up must survive both the failed password and the wrong code
        // unchanged.
        String before = LoginPrefs.getAccessToken();
        LoginActivity login = loginScreen();
        login.findViewById(R.id.tv_pasword_login).performClick();
        ((EditText) login.findViewById(R.id.edit_login_phon_number)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_login_method_value)).setText("wrong1234");
        login.findViewById(R.id.btn_login).performClick();
        MainLooperWait.until("the failure dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Pressing OK in the failure dialog must start the code screen for the same phone number.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Intent code = next();
        assertEquals(CommonPasswordActivity.class.getName(), code.getComponent().getClassName());
        assertEquals(phone, code.getStringExtra("key_phone_number"));
        assertEquals(before, LoginPrefs.getAccessToken());

        CommonPasswordActivity codeScreen = open(code);
        MainLooperWait.until("the SMS code", () -> Backend.get().smsCode(phone) != null);
        // Chooses a code that always differs from the issued one: if the backend issued 000000,
        // the test types 111111.
        String wrong = Backend.get().smsCode(phone).equals("000000") ? "111111" : "000000";
        type(codeScreen.findViewById(R.id.edit_verification_code_), wrong);
        codeScreen.findViewById(R.id.tv_retrieve_password_next).performClick();
        MainLooperWait.until("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, no screen may have been started.
        assertNull(next());
        assertEquals(before, LoginPrefs.getAccessToken());
    }

    @Test
    public void aForgottenPasswordIsResetByCodeThenACodeLoginGoesStraightHome() {
        String phone = "11000000004";
        Accounts.signUp(phone, Accounts.PARENT);
        LoginActivity login = loginScreen();
        login.findViewById(R.id.tv_pasword_login).performClick();
        
        // The forgotten-password link opens the reset screen, which takes the phone number first.
        login.findViewById(R.id.tv_unknow_password).performClick();
        CommonPasswordActivity reset = open(next());
        ((EditText) reset.findViewById(R.id.edit_user_phon_number)).setText(phone);
        reset.findViewById(R.id.tv_retrieve_password_next).performClick();
        // The reset screen asks for the code only after the phone step, so the test waits for both
        // the code field and the code.
        MainLooperWait.until("the code screen", () -> reset.findViewById(R.id.edit_verification_code_) != null
                && Backend.get().smsCode(phone) != null);
        type(reset.findViewById(R.id.edit_verification_code_), Backend.get().smsCode(phone));
        reset.findViewById(R.id.tv_retrieve_password_next).performClick();
        MainLooperWait.until("the new-password screen", () -> reset.findViewById(R.id.edit_login_password_new) != null);
        ((EditText) reset.findViewById(R.id.edit_login_password_new)).setText("newpass99");
        reset.findViewById(R.id.tv_retrieve_password_finish).performClick();
        assertEquals(ParentMainActivity.class.getName(), awaitNext("home").getComponent().getClassName());
        assertTrue(LoginPrefs.isLoggedIn());

        // a user with a password who signs in by code goes home without the set-password step
        String firstLogin = LoginPrefs.getAccessToken();
        // key_user_action_code set to true with a phone number opens the code screen directly for
        // that phone.
        CommonPasswordActivity codeScreen = open(new Intent(RuntimeEnvironment.getApplication(), CommonPasswordActivity.class)
                .putExtra("key_user_action_code", true).putExtra("key_phone_number", phone));
        MainLooperWait.until("a new SMS code", () -> Backend.get().smsCode(phone) != null);
        type(codeScreen.findViewById(R.id.edit_verification_code_), Backend.get().smsCode(phone));
        codeScreen.findViewById(R.id.tv_retrieve_password_next).performClick();
        assertEquals(ParentMainActivity.class.getName(), awaitNext("home").getComponent().getClassName());
        // The set-password field never appears for a user who already has a password, and the new
        // login must issue a new token.
        assertNull(codeScreen.findViewById(R.id.edit_login_password_new));
        assertNotEquals(firstLogin, LoginPrefs.getAccessToken());
    }
}
