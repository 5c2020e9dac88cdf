package com.zero.xbzx.module.usercenter.certify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zero.xbzx.R;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.ActivityStackReset;
import com.zero.xbzx.testing.Answerers;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.testing.StandInCalls;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.teacher.MainApplication.class)
public class TeacherCertificatingActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @Before
    public void stack() {
        ActivityStackReset.forThisTest();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static String photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** Picks a photo through PhotoPicker for the slot the view id opens, as the picker returns it. */
    private static void pick(Activity a, int slot, String path) {
        a.findViewById(slot).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(picker.getComponent().getClassName().contains("PhotoPicker"));
        ArrayList<String> photos = new ArrayList<>();
        photos.add(path);
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photos));
    }

    private static Intent resultScreen() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] result = new Intent[1];
        MainLooperWait.until("result screen", () -> {
            for (Intent i; (i = app.getNextStartedActivity()) != null; )
                if (i.getComponent().getClassName().equals(CertificatingResultActivity.class.getName())) result[0] = i;
            return result[0] != null;
        });
        return result[0];
    }

    /** College student: ID photos and a diploma → uploaded → submitCollegeStudentCertification → the result screen; the review then approves. */
    @Test
    public void collegeStudentCertifies() throws Exception {
        String me = "11400000302";
        Accounts.logIn(me, Answerers.ANSWERER);
        HStudentCertificatingActivity a = Robolectric.buildActivity(HStudentCertificatingActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edit_user_real_name)).setText("王同学");
        ((EditText) a.findViewById(R.id.edit_user_identity)).setText("11010119900307803X");
        pick(a, R.id.iv_identify_card, photo("card.png"));
        pick(a, R.id.iv_identify_card_forhand, photo("hand.png"));
        pick(a, R.id.iv_diploma_img, photo("diploma.png"));
        a.findViewById(R.id.btn_submit_certificating_material).performClick();
        resultScreen();
        JsonObject sent = StandInCalls.call(LoginPrefs.getAccessToken(), "GET", "rate/authentication/findOne", null).getAsJsonObject();
        assertEquals("王同学", sent.get("realname").getAsString());
        assertEquals(2, sent.getAsJsonArray("qualifications").size());
        Backend.get().review(me, true);
        assertEquals(2, StandInCalls.call(LoginPrefs.getAccessToken(), "GET", "rate/authentication/findOne", null).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void careerTeacherCertifiesAndSeesTheResult() throws Exception {
        String me = "11400000301";
        Accounts.logIn(me, Answerers.ANSWERER);
        TeacherCertificatingActivity a = Robolectric.buildActivity(TeacherCertificatingActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edit_user_real_name)).setText("张老师");
        ((EditText) a.findViewById(R.id.edit_user_identity)).setText("11010119900307803X");
        pick(a, R.id.iv_teacher_certification_card, photo("cert.png"));
        pick(a, R.id.iv_identify_card, photo("id.png"));
        assertTrue(a.findViewById(R.id.btn_submit_certificating_material).isEnabled());
        a.findViewById(R.id.btn_submit_certificating_material).performClick();

        Intent result = resultScreen();
        // the stand-in holds the uploaded pictures and the request, waiting for review
        JsonObject sent = StandInCalls.call(LoginPrefs.getAccessToken(), "GET", "rate/certification/findOne", null).getAsJsonObject();
        assertEquals("张老师", sent.get("realname").getAsString());
        assertEquals(1, sent.get("status").getAsInt());
        assertTrue(sent.get("qualification").getAsString().startsWith(Backend.get().fileUrl()));

        CertificatingResultActivity r = Robolectric.buildActivity(CertificatingResultActivity.class, result).setup().get();
        assertEquals("已受理", ((TextView) r.findViewById(R.id.tv_certify_result)).getText().toString());
        r.findViewById(R.id.btn_certify_again).performClick();
        assertEquals(TeacherCertificatingActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
    }
}
