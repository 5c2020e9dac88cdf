/*
 * Opens TeacherImageActivity with two local image paths and show_record set, starts and stops a
 * recording with the record button, and confirms the send dialog. The result arrives on the
 * EventBus tag "pic_recorder" as an argument array holding the duration as a Float and a file path
 * in the app's cache directory. The test also checks that finish is refused while recording and
 * accepted once the recording has been sent. The subscriber is unregistered in a finally block, so
 * a failed assertion does not leave it listening in later tests.
 */
package com.zero.xbzx.module.common.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.testing.MainLooperWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.teacher.MainApplication.class)
public class TeacherImageActivityTest {

    /** A tutor records over a picture (the microphone is the host's here) and sends it: pic_recorder carries seconds and file. */
    @Test
    public void aRecordingOverAPictureIsHandedBack() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        List<Object[]> sent = new ArrayList<>();
        // Keeps each event's whole argument array: index 0 holds the duration and index 1 the file
        // path.
        EventSubscriber subscriber = new EventSubscriber() {
            public String getTag() {
                return "pic_recorder";
            }

            public void onEvent(Event event) {
                sent.add(event.getArgs());
            }
        };
        EventBus.getInstance().register(subscriber);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherImageActivity.class)
                    .putStringArrayListExtra("image_urls", new ArrayList<>(Arrays.asList("/sdcard/q1.jpg", "/sdcard/q2.jpg")))
                    .putExtra("show_record", true);
            TeacherImageActivity activity = Robolectric.buildActivity(TeacherImageActivity.class, intent).setup().get();
            TextView label = activity.findViewById(R.id.tv_record);
            activity.findViewById(R.id.iv_rotate).performClick();
            activity.findViewById(R.id.iv_record_layout).performClick();
            // Right after the start click, the label shows the recording format filled with "0s".
            assertEquals(activity.getString(R.string.image_preview_recording, "0s"), label.getText().toString());
            // Finishing while recording must be blocked with a toast, so isFinishing stays false.
            activity.finish();
            assertFalse(activity.isFinishing());
            assertEquals("录音中，请暂停录音后退出！", ShadowToast.getTextOfLatestToast());
            // One real second is needed because the recorded duration comes from the wall clock,
            // and advancing the looper alone would not lengthen it; the 2000 ms of looper time
            // that follows moves the label to "2s".
            Thread.sleep(1100); // the recorder times with the wall clock
            MainLooperWait.idleFor(2000);
            assertEquals(activity.getString(R.string.image_preview_recording, "2s"), label.getText().toString());
            activity.findViewById(R.id.iv_record_layout).performClick();
            assertEquals(activity.getString(R.string.image_preview_record_end), label.getText().toString());

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("录音结束，是否发送录音", ((TextView) dialog.findViewById(R.id.ui_dialog_message)).getText().toString());
            dialog.findViewById(R.id.ui_dialog_positive).performClick();
            MainLooperWait.until("pic_recorder", () -> !sent.isEmpty());
            // At least 1 s, since only about 1.1 s of wall-clock time passed while recording.
            assertTrue((Float) sent.get(0)[0] >= 1f);
            // The recording file sits directly in the app's cache directory, not in a subfolder.
            assertEquals(RuntimeEnvironment.getApplication().getCacheDir(), new File((String) sent.get(0)[1]).getParentFile());
            // After the send, the label returns to its start text and a second finish is accepted.
            assertEquals(activity.getString(R.string.image_preview_record_start), label.getText().toString());
            activity.finish();
            assertTrue(activity.isFinishing());
        } finally {
            EventBus.getInstance().unregister(subscriber);
        }
    }
}
