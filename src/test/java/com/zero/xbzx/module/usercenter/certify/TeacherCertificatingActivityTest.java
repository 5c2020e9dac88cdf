/*
 * Walks two answerer certification screens of the teacher app, from filling the form to what the
 * server stores. Each test logs in, types a name and ID number and picks photos with pick, which
 * answers the PhotoPicker launch with one path. It then submits and waits in resultScreen for
 * CertificatingResultActivity to be started. The stored request is read back through StandInCalls;
 * each photo is a PNG of its own width, so width can tell which upload ended in which field. The
 * first test then approves the review; the second opens the result screen and its retry button.
 */
package com.zero.xbzx.module.usercenter.certify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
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
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.teacher.MainApplication.class)
public class TeacherCertificatingActivityTest {

    /**
     * Runs once before the class's tests, so Backend.get() has been called before any login.
     */
    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    /**
     * Before each test the activity stack is reset and camera and storage permissions are granted,
     * so the photo slots are clicked with them already held.
     */
    @Before
    public void stack() {
        ActivityStackReset.forThisTest();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A photo of the given width, by which its upload is told apart from the others. */
    private static String photo(String name, int width) throws Exception {
        // Written to the app's cache directory; the name only keeps the photos apart on disk.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Every picture is 30 pixels high, so width alone marks it; PNG is lossless and
            // ignores the quality value.
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** The width of the picture the stand-in serves under the URL. */
    private static int width(JsonElement url) throws Exception {
        byte[] b;
        // Downloads the whole picture from the URL held as a JSON string.
        try (InputStream in = new URL(url.getAsString()).openStream()) {
            b = in.readAllBytes();
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set no bitmap is built, but outWidth is still filled from the
        // image header.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(b, 0, b.length, o);
        return o.outWidth;
    }

    /** Picks a photo through PhotoPicker for the slot the view id opens, as the picker returns it. */
    private static void pick(Activity a, int slot, String path) {
        a.findViewById(slot).performClick();
        // Takes the intent the click started for a result; the assertion makes sure it was the
        // picker and not some other screen.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(picker.getComponent().getClassName().contains("PhotoPicker"));
        ArrayList<String> photos = new ArrayList<>();
        photos.add(path);
        // receiveResult matches the intent to its request code, so the activity gets one selected
        // path under "SELECTED_PHOTOS" in onActivityResult.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photos));
    }

    private static Intent resultScreen() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] result = new Intent[1];
        MainLooperWait.until("result screen", () -> {
            // Drains every intent the application has started since the last read and keeps the
            // last one naming CertificatingResultActivity; any other started screen is skipped.
            for (Intent i; (i = app.getNextStartedActivity()) != null; )
                if (i.getComponent().getClassName().equals(CertificatingResultActivity.class.getName())) result[0] = i;
            // Keeps polling until a matching intent has shown up.
            return result[0] != null;
        });
        return result[0];
    }

    /** College student: ID photos and a diploma → uploaded → submitCollegeStudentCertification → the result screen; the review then approves. */
    @Test
    public void collegeStudentCertifies() throws Exception {
        String me = "11400000302";
        // Logs in with the Answerers.ANSWERER role.
        Accounts.logIn(me, Answerers.ANSWERER);
        HStudentCertificatingActivity a = Robolectric.buildActivity(HStudentCertificatingActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edit_user_real_name)).setText("王同学");
        ((EditText) a.findViewById(R.id.edit_user_identity)).setText("11010119900307803X");
        // Widths 41, 42 and 43 mark the ID card, the card held in hand and the diploma.
        pick(a, R.id.iv_identify_card, photo("card.png", 41));
        pick(a, R.id.iv_identify_card_forhand, photo("hand.png", 42));
        pick(a, R.id.iv_diploma_img, photo("diploma.png", 43));
        a.findViewById(R.id.btn_submit_certificating_material).performClick();
        resultScreen();
        // Reads the college-student request back from rate/authentication/findOne with the saved
        // access token.
        JsonObject sent = StandInCalls.call(LoginPrefs.getAccessToken(), "GET", "rate/authentication/findOne", null).getAsJsonObject();
        assertEquals("王同学", sent.get("realname").getAsString());
        // idPicture holds the card photo, 41 wide.
        assertEquals(41, width(sent.get("idPicture")));
        // The two other photos go into qualifications: the diploma (43) first, then the hand-held
        // card (42).
        assertEquals(2, sent.getAsJsonArray("qualifications").size());
        assertEquals(43, width(sent.getAsJsonArray("qualifications").get(0)));
        assertEquals(42, width(sent.getAsJsonArray("qualifications").get(1)));
        Backend.get().review(me, true);
        // After review(me, true) the same request reports status 2.
        assertEquals(2, StandInCalls.call(LoginPrefs.getAccessToken(), "GET", "rate/authentication/findOne", null).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void careerTeacherCertifiesAndSeesTheResult() throws Exception {
        String me = "11400000301";
        Accounts.logIn(me, Answerers.ANSWERER);
        TeacherCertificatingActivity a = Robolectric.buildActivity(TeacherCertificatingActivity.class).setup().get();
        // The button starts disabled and is enabled once the name, the ID number and both photos
        // are in.
        assertFalse(a.findViewById(R.id.btn_submit_certificating_material).isEnabled());
        ((EditText) a.findViewById(R.id.edit_user_real_name)).setText("张老师");
        ((EditText) a.findViewById(R.id.edit_user_identity)).setText("11010119900307803X");
        pick(a, R.id.iv_teacher_certification_card, photo("cert.png", 44));
        pick(a, R.id.iv_identify_card, photo("id.png", 45));
        assertTrue(a.findViewById(R.id.btn_submit_certificating_material).isEnabled());
        a.findViewById(R.id.btn_submit_certificating_material).performClick();

        // The intent is kept so the result screen can be built from it below.
        Intent result = resultScreen();
        // the stand-in holds the uploaded pictures and the request, waiting for review
        JsonObject sent = StandInCalls.call(LoginPrefs.getAccessToken(), "GET", "rate/certification/findOne", null).getAsJsonObject();
        assertEquals("张老师", sent.get("realname").getAsString());
        // Before any review the request's status is 1.
        assertEquals(1, sent.get("status").getAsInt());
        // The qualification is a URL under Backend's fileUrl, so the picture was uploaded there
        // rather than sent as a local path.
        assertTrue(sent.get("qualification").getAsString().startsWith(Backend.get().fileUrl()));
        // 44 is the teacher certificate and 45 the ID card, so neither picture landed in the
        // other's field.
        assertEquals(44, width(sent.get("qualification")));
        assertEquals(45, width(sent.get("idPicture")));

        // Built from the captured intent, so it shows what the certify screen passed on.
        CertificatingResultActivity r = Robolectric.buildActivity(CertificatingResultActivity.class, result).setup().get();
        assertEquals("已受理", ((TextView) r.findViewById(R.id.tv_certify_result)).getText().toString());
        r.findViewById(R.id.btn_certify_again).performClick();
        // The retry button opens the teacher certification form again.
        assertEquals(TeacherCertificatingActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
    }
}
