/*
 * Follows a video request from ChatActionHelper.recordVideo into the camera screen and checks that
 * screen on a device with no camera, then on one that declares a camera but has none for Camera2
 * to open. A second test only checks that the full-screen video player stays open for a file path.
 * Both tests grant nothing beyond what the first sets up and share no state besides the
 * application and its package manager.
 */
package com.zero.xbzx.ui.chatview.takevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zero.xbzx.R;
import com.zero.xbzx.module.chat.page.helper.ChatActionHelper;
import com.zero.xbzx.module.common.presenter.ImagePreviewActivity;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.ui.videoplayer.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /** recordVideo opens the Camera2 screen in video mode with the question's pictures; the camera is a device: here there is none. */
    @Test
    public void recordVideoOpensTheCameraScreenUpToTheDevice() {
        // The camera, storage and audio permissions are granted before any screen starts, so no
        // screen in the flow stops at a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ArrayList<String> pictures = new ArrayList<>(Arrays.asList("/sdcard/q1.jpg"));
        Intent hostIntent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class).putStringArrayListExtra("image_urls", pictures);
        // recordVideo needs a running activity to start from. The request it starts is read back
        // from this host's shadow.
        ImagePreviewActivity host = Robolectric.buildActivity(ImagePreviewActivity.class, hostIntent).setup().get();
        // The request code 1002 is arbitrary but must come back unchanged in the request.
        ChatActionHelper.recordVideo(host, 1002, pictures);
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1002, request.requestCode);
        assertEquals(CameraActivity.class.getName(), request.intent.getComponent().getClassName());
        // takeType 1 is the video mode; the default of 0 makes a missing extra fail the check.
        assertEquals(1, request.intent.getIntExtra("takeType", 0));
        // The pictures travel under RecordActivity's key, so the camera screen finds them under
        // the same key.
        assertEquals(pictures, request.intent.getStringArrayListExtra(RecordActivity.EXTRA_KEY_IMAGE_URIS));

        // a device without a camera: the screen says so and closes
        CameraActivity none = Robolectric.buildActivity(CameraActivity.class, request.intent).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(none.getString(R.string.ui_camera_unavailable), ShadowToast.getTextOfLatestToast());

        // one that declares a camera: the screen opens, the reference picture is shown, Camera2 finds no camera to open
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, request.intent).setup().get();
        // Lets the delayed work the screen posts after setup run before the checks.
        MainLooperWait.idleFor(500);
        assertFalse(camera.isFinishing());
        // One reference view is added per picture passed, so a list of one gives one child.
        assertEquals(1, ((android.view.ViewGroup) camera.findViewById(R.id.ll_camera_refs)).getChildCount());
        assertEquals("相机不可用", ShadowToast.getTextOfLatestToast());
        // Pressing the record button with no camera opened must not start recording, so the time
        // label stays hidden.
        camera.findViewById(R.id.pb_camera).performClick();
        MainLooperWait.idleFor(500);
        assertTrue(camera.findViewById(R.id.tv_camera_time).getVisibility() != android.view.View.VISIBLE);
    }

    /** A chat video plays full screen from video_file_path. */
    @Test
    public void theVideoPlayerOpens() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("video_file_path", "/sdcard/XBZX/media/a.mp4");
        // The path need not exist: only the screen's staying open is checked here, not playback.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertFalse(player.isFinishing());
    }
}
