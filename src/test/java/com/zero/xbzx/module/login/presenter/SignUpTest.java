/*
 * Runs the asking app's sign-up paths, with the student MainApplication, against the test backend,
 * reusing LoginFlowTest's Intent helpers. Password registration goes through an agreement dialog
 * whose two links open web pages, then an SMS code step, and ends on the grade screen. The
 * invitation gate must refuse a code the backend never issued without opening the login screen. A
 * WeChat response passed through WXEntryActivity leads first to phone binding and, once the
 * account is bound, straight home. Each test starts with a reset activity stack and ends by
 * clearing the login.
 */
package com.zero.xbzx.module.login.presenter;

import static com.zero.xbzx.module.login.presenter.LoginFlowTest.awaitNext;
import static com.zero.xbzx.module.login.presenter.LoginFlowTest.next;
import static com.zero.xbzx.module.login.presenter.LoginFlowTest.open;
import static com.zero.xbzx.module.login.presenter.LoginFlowTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zero.xbzx.R;
import com.zero.xbzx.module.home.presenter.MainActivity;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.usercenter.h5.WebViewActivity;
import com.zero.xbzx.module.login.presenter.student.SettingGradeActivity;
import com.zero.xbzx.testing.ActivityStackReset;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Sign-up as the asking app does it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.student.MainApplication.class)
public class SignUpTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @Before
    public void fresh() {
        ActivityStackReset.forThisTest();
    }

    @After
    public void logOut() throws InterruptedException {
        // Same pause as in LoginFlowTest, so requests still in flight do not meet a cleared login.
        Thread.sleep(300);
        LoginPrefs.clearAll();
    }

    @Test
    public void registrationWithAPasswordAfterTheAgreement() throws Exception {
        String phone = "11000000011";
        // key_user_action set to true opens LoginActivity in register mode.
        LoginActivity register = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("key_user_action", true)).setup().get();
        register.findViewById(R.id.btn_goto_login).performClick();
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // getBooleanExtra defaults to true here, so the check fails both when the extra is missing
        // and when it is true.
        assertFalse(login.getBooleanExtra("key_user_action", true));
        ((EditText) register.findViewById(R.id.edit_register_number)).setText(phone);
        ((EditText) register.findViewById(R.id.edit_register_password)).setText("regpass12");
        register.findViewById(R.id.btn_register_next).performClick();
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.tv_agreement_link1).performClick();
        // The first agreement link must open the web page keyed "userGuidance".
        assertEquals("userGuidance", next().getStringExtra("intent_key_for_web_view"));
        agreement.findViewById(R.id.tv_agreement_link2).performClick();
        Intent privacy = next();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("privacy", privacy.getStringExtra("intent_key_for_web_view"));
        // the page the web view loads (Robolectric's WebView fetches nothing) says which page it is
        try (InputStream page = new URL(shadowOf((WebView) open(privacy).findViewById(R.id.web_view)).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<title>隐私政策</title>"));
        }
        // Confirming the agreement moves register mode to the code step.
        agreement.findViewById(R.id.btn_confirm).performClick();
        // the code step sends the SMS itself
        MainLooperWait.until("the code step", () -> register.findViewById(R.id.btn_register_finish) != null
                && Backend.get().smsCode(phone) != null);
        type(register.findViewById(R.id.edit_verification_code_), Backend.get().smsCode(phone));
        // Finishing with the right code logs the user in; the grade screen is checked below.
        register.findViewById(R.id.btn_register_finish).performClick();
        // a new asker has no school grade yet: the grade screen comes before home
        assertEquals(SettingGradeActivity.class.getName(), awaitNext("the grade screen").getComponent().getClassName());
        assertTrue(LoginPrefs.isLoggedIn());
    }

    @Test
    public void theInvitationGateRefusesCodesTheBackendNeverIssued() {
        GuidanceActivity guide = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        guide.findViewById(R.id.tv_register_user).performClick();
        VerifyCodeActivity gate = open(next());
        // With an empty field, the gate refuses with a toast before any request is made.
        gate.findViewById(R.id.btn_verify).performClick();
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        ((EditText) gate.findViewById(R.id.edit_verify_code)).setText("GUESS1");
        gate.findViewById(R.id.btn_verify).performClick();
        MainLooperWait.until("the refusal", () -> "邀请码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // Drains every started Intent; none may target LoginActivity, and Intents without a
        // component are allowed.
        for (Intent i; (i = next()) != null; )
            assertTrue(i.getComponent() == null || !LoginActivity.class.getName().equals(i.getComponent().getClassName()));
    }

    /** The asking app shows the third-party row (the parent app hides it); with no WeChat/QQ installed the buttons say so. */
    @Test
    public void aWeChatLoginBindsAPhoneThenLogsInDirectly() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The third-party login row must be visible in this app.
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_third_login).getVisibility());
        login.findViewById(R.id.layout_login_wechat).performClick();
        assertEquals("请安装微信客户端！", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.layout_login_qq).performClick();
        assertEquals("请安装QQ客户端！", ShadowToast.getTextOfLatestToast());

        // WeChat hands its code to WXEntryActivity, which passes it on to the login screen
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-11";
        resp.state = "wechat_sdk_login";
        // The WeChat response carries the code; the test expects it passed on as the openId extra,
        // with loginType 1.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        Intent bind = awaitNext("the bind-phone screen");
        assertEquals(LoginBindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("wx-code-11", bind.getStringExtra("openId"));
        assertEquals(1, bind.getIntExtra("loginType", 0));

        String phone = "11000000012";
        LoginBindPhoneActivity binder = open(bind);
        ((EditText) binder.findViewById(R.id.edit_login_phon_number)).setText(phone);
        binder.findViewById(R.id.btn_get_verify_code).performClick();
        MainLooperWait.until("the SMS code", () -> Backend.get().smsCode(phone) != null);
        ((EditText) binder.findViewById(R.id.edit_login_method_value)).setText(Backend.get().smsCode(phone));
        binder.findViewById(R.id.btn_success).performClick();
        assertEquals(SettingGradeActivity.class.getName(), awaitNext("the grade screen").getComponent().getClassName());

        // the bound WeChat account now logs in without the phone step
        LoginPrefs.setAuthToken("bearer", "none");
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        // The same response, sent again, must now lead straight to MainActivity, with no bind
        // screen in between.
        assertEquals(MainActivity.class.getName(), awaitNext("home again").getComponent().getClassName());
    }
}
