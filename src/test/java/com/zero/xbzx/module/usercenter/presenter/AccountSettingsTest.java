/*
 * Robolectric tests that drive the user-centre screens of a logged-in parent account against the
 * shared test backend: settings and password reset by SMS code, the web pages, profile editing
 * with an avatar upload, and choosing a grade. Each test logs in through Accounts, builds a
 * screen, clicks its views and polls the main looper with MainLooperWait.until. It then checks the
 * outcome by asking the backend itself through the Retrofit APIs (me, shownGrade, a fresh password
 * login) rather than trusting the screen alone. The backend is set up once per class, the activity
 * stack is reset before every test, and the stored login is wiped after every test.
 */
package com.zero.xbzx.module.usercenter.presenter;

import static com.zero.xbzx.module.login.presenter.LoginFlowTest.awaitNext;
import static com.zero.xbzx.module.login.presenter.LoginFlowTest.next;
import static com.zero.xbzx.module.login.presenter.LoginFlowTest.open;
import static com.zero.xbzx.module.login.presenter.LoginFlowTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zero.xbzx.R;
import com.zero.xbzx.api.user.UserAuthApi;
import com.zero.xbzx.api.user.UserInfoApi;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.util.PasswordUtils;
import com.zero.xbzx.module.question.PetStorage;
import com.zero.xbzx.module.login.model.UserInfo;
import com.zero.xbzx.module.login.presenter.UserIdentityActivity;
import com.zero.xbzx.module.login.presenter.student.SettingGradeActivity;
import com.zero.xbzx.parent.module.home.presenter.ParentMainActivity;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.usercenter.h5.WebViewActivity;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.ActivityStackReset;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    @BeforeClass
    public static void backend() {
        // Called before any test so the shared backend exists before the first request; the
        // returned instance is not kept because Backend.get() is called again wherever the backend
        // is needed.
        Backend.get();
    }

    @Before
    public void fresh() {
        ActivityStackReset.forThisTest();
    }

    @After
    public void logOut() throws InterruptedException {
        // The stored login is wiped only after a fixed 300 ms pause on the test thread, so each
        // test must log in again on its own.
        Thread.sleep(300);
        LoginPrefs.clearAll();
    }

    /** The grade the user centre shows. */
    private static String shownGrade() {
        // Makes a blocking request each time it is called, so it reflects what the backend holds
        // now; a missing "grades" field makes get return null and the getAsString call throw.
        return ((JsonObject) RetrofitHelper.create(UserInfoApi.class).queryUserInfoDetail().blockingFirst().getResult()).get("grades").getAsString();
    }

    static JsonObject me() {
        // Returns the "sysUser" object of a fresh blocking request, so calling it inside a polling
        // wait sees each change the screen pushes to the backend.
        return (JsonObject) ((JsonObject) RetrofitHelper.create(UserInfoApi.class).queryUserInfo().blockingFirst().getResult()).get("sysUser");
    }

    @Test
    public void settingsShowThePhoneAndChangeThePasswordByCode() {
        String phone = "11000000031";
        Accounts.logIn(phone, Accounts.PARENT);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Spaces are stripped and only the last four digits are compared (substring(7) of the
        // 11-digit number gives "0031"), so the check passes whether the shown number is grouped
        // or has its middle digits hidden.
        assertTrue(((TextView) settings.findViewById(R.id.tv_phone_number)).getText().toString().replace(" ", "").contains(phone.substring(7)));
        settings.findViewById(R.id.rl_connect_us).performClick();
        assertNotNull(open(next()));
        settings.findViewById(R.id.rl_reset_password).performClick();
        ResetPasswordActivity reset = open(next());
        reset.findViewById(R.id.tv_check_phone_ok).performClick();
        // Both conditions must hold: the code field must exist and the backend must have issued a
        // code for this phone, because the code typed next is read back from the backend.
        MainLooperWait.until("the code step", () -> reset.findViewById(R.id.edit_verification_code_) != null
                && Backend.get().smsCode(phone) != null);
        type(reset.findViewById(R.id.edit_verification_code_), Backend.get().smsCode(phone));
        reset.findViewById(R.id.tv_retrieve_password_next).performClick();
        MainLooperWait.until("the password step", () -> reset.findViewById(R.id.edit_login_password_new) != null);
        ((EditText) reset.findViewById(R.id.edit_login_password_new)).setText("changed12");
        reset.findViewById(R.id.tv_retrieve_password_finish).performClick();
        // Success is recognised only by the text of the latest toast.
        MainLooperWait.until("the confirmation", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // The real proof: a new password login with the changed password, encrypted through
        // PasswordUtils, must return an access token.
        assertNotNull(RetrofitHelper.create(UserAuthApi.class).loginByPassword(phone, PasswordUtils.encryptPassword("changed12"),
                "password", "server", "app").blockingFirst().getAccessToken());
    }

    @Test
    public void webPagesAndAboutUsOpen() {
        // Each key must load the H5 base URL plus the key plus ".html"; for example "privacy"
        // gives the base URL followed by "privacy.html".
        for (String key : new String[]{"userGuidance", "privacy", "helpAndFeedback", "complaint", "history"}) {
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                    new Intent().putExtra("intent_key_for_web_view", key)).setup().get();
            assertEquals(AppConfig.getH5Url() + key + ".html", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
        assertNotNull(Robolectric.buildActivity(AboutUsActivity.class).setup().get());
    }

    /**
     * Depth-first search that clicks the first TextView whose text equals the given text. It
     * returns true once a match is found, even if performClick returns false (hence "|| true"),
     * and false if no view in the tree matches.
     */
    static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root.performClick() || true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void theProfileEditsAndTheAvatarReachTheBackend() throws Exception {
        String phone = "11000000032";
        Accounts.logIn(phone, Accounts.PARENT);
        UserInfo info = new UserInfo();
        info.setUsername(phone);
        // The screen is opened with a UserInfo that carries only the username, as the user centre
        // would pass it.
        ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra(UserInfoActivity.INTENT_KEY_USER_INFO, info)).setup();
        UserInfoActivity screen = c.get();
        screen.findViewById(R.id.rl_edit_nickname).performClick();
        ((EditText) screen.findViewById(R.id.edit_input_content)).setText("Momo");
        screen.findViewById(R.id.tv_text_ok).performClick();
        screen.findViewById(R.id.rl_edit_user_gender).performClick();
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rg_choose_gender)).check(R.id.rb_gender_male);
        // the district picker is filled from assets/district_list.json
        MainLooperWait.until("the districts", () -> {
            // Runs on every poll: the district picker is reopened and confirmed until the confirm
            // button is found and the region field has text, because the picker has no entries
            // before its data is loaded.
            screen.findViewById(R.id.rl_edit_user_district).performClick();
            return clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定")
                    && ((TextView) screen.findViewById(R.id.edit_user_region)).length() > 0;
        });
        // The shown region is kept so it can be compared with what the backend stored after the
        // save.
        String region = ((TextView) screen.findViewById(R.id.edit_user_region)).getText().toString();
        screen.findViewById(R.id.rl_user_age).performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        // Nothing is checked before the pause; the test expects leaving the screen to send the
        // edits to the backend.
        c.pause();
        MainLooperWait.until("the saved profile", () -> "Momo".equals(me().get("nickname").getAsString()));
        // The male radio button is expected to be stored as gender 1.
        assertEquals(1, me().get("gender").getAsInt());
        // Uses contains rather than equals: the stored region need only be part of the text shown
        // on the screen.
        assertTrue(region.contains(me().get("region").getAsString()));
        // The age picker was confirmed with its default choice, so only a positive birthday value
        // is required.
        assertTrue(me().get("birthday").getAsLong() > 0);

        // a cropped picture comes back from the crop screen: it is uploaded, then its key saved
        c.resume();
        // The picture is written where the result handling is expected to read the cropped image,
        // under PetStorage.getPath(); mkdirs makes sure the folder exists.
        File crop = new File(PetStorage.getPath(), "crop.jpg");
        crop.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(crop)) {
            // An 8 by 8 bitmap compressed as JPEG is enough for a real, decodable image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Storage permissions are granted first, so the upload that follows is not stopped by a
        // permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivers request code 3 with RESULT_OK and an empty Intent by reflection; the Intent
        // carries no data, so the image can only come from the crop.jpg file written above.
        ReflectionHelpers.callInstanceMethod(screen, "onActivityResult", ClassParameter.from(int.class, 3),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent()));
        // The avatar counts as saved once the user record has an avatar field that is not JSON
        // null.
        MainLooperWait.until("the avatar", () -> me().has("avatar") && !me().get("avatar").isJsonNull());
    }

    @Test
    public void aGradeIsChosenThenSavedAgain() {
        Accounts.logIn("11000000033", Accounts.PARENT);
        SettingGradeActivity first = Robolectric.buildActivity(SettingGradeActivity.class).setup().get();
        ViewGroup small = first.findViewById(R.id.tag_small_class_layout);
        // The grade tree loads after setup; more than one child in the small-class layout means
        // there is at least the cell at index 1 to click.
        MainLooperWait.until("the grade tree", () -> small.getChildCount() > 1);
        // The next button stays disabled until a grade is chosen.
        assertFalse(first.findViewById(R.id.btn_setting_user_info_next).isEnabled());
        small.getChildAt(1).performClick();
        first.findViewById(R.id.btn_setting_user_info_next).performClick();
        // Saving the first grade for a parent leads to the parent home screen.
        assertEquals(ParentMainActivity.class.getName(), awaitNext("home").getComponent().getClassName());
        // The grade was saved as the user's "education" field and must not be empty.
        String grade = me().get("education").getAsString();
        assertFalse(grade.isEmpty());

        // editing opens with the grade the user centre read (UserInfoActivity passes it on): that grade is preselected
        String shown = shownGrade();
        // The grade shown in the user centre is passed in under the "gradeInfo" key, as the edit
        // path does.
        SettingGradeActivity edit = Robolectric.buildActivity(SettingGradeActivity.class, new Intent().putExtra("gradeInfo", shown)).setup().get();
        ViewGroup high = edit.findViewById(R.id.tag_high_class_layout);
        MainLooperWait.until("the grade tree", () -> high.getChildCount() > 0);
        TextView chosen = (TextView) ((ViewGroup) edit.findViewById(R.id.tag_small_class_layout)).getChildAt(1);
        // Preselection is detected only through the text colour: the index-1 cell must use
        // share_color_default.
        assertEquals(edit.getResources().getColor(R.color.share_color_default), chosen.getCurrentTextColor());
        // tapping the preselected grade again and saving keeps it
        chosen.performClick();
        edit.findViewById(R.id.btn_setting_user_info_next).performClick();
        MainLooperWait.until("the saved grade", edit::isFinishing);
        // The grade is unchanged, so tapping the preselected cell again did not clear the choice
        // before saving.
        assertEquals(shown, shownGrade());
        // With a grade now stored, the identity screen is expected to forward straight to the
        // grade screen.
        Robolectric.buildActivity(UserIdentityActivity.class).setup();
        assertEquals(SettingGradeActivity.class.getName(), awaitNext("the grade screen").getComponent().getClassName());
    }
}
