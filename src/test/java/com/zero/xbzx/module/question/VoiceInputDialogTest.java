/*
 * Opens VoiceInputDialog on a plain Activity with RECORD_AUDIO granted and starts speech input,
 * checking that the screen swaps the start button for the listening image and that the recogniser
 * logs an error. It then types text and confirms, expecting the trimmed text to be posted on the
 * EventBus under the voice_end tag and the dialog to close. The subscriber is registered before
 * the dialog exists and removed in finally, so it cannot collect events in later tests.
 */
package com.zero.xbzx.module.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.student.MainApplication.class)
public class VoiceInputDialogTest {

    /** Speech to text: the iFlytek stand-in has no recogniser and says so; the text in the box is handed on as voice_end. */
    @Test
    public void theRecogniserReportsItIsMissingAndTheTextIsHandedOn() {
        // Granting the permission up front lets the start button go straight to recognition
        // instead of asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<Object> ended = new ArrayList<>();
        // The subscriber receives only events tagged voice_end and keeps the first argument of
        // each.
        EventSubscriber subscriber = new EventSubscriber() {
            public String getTag() {
                return "voice_end";
            }

            public void onEvent(Event event) {
                ended.add(event.getArgs()[0]);
            }
        };
        EventBus.getInstance().register(subscriber);
        try {
            VoiceInputDialog dialog = new VoiceInputDialog(activity);
            dialog.show();
            dialog.findViewById(R.id.question_start_voice).performClick();
            assertEquals(View.GONE, dialog.findViewById(R.id.question_start_voice).getVisibility());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.question_voice_iv).getVisibility());
            // The recogniser reports its error asynchronously, so the looper is run briefly before
            // the logs are read.
            MainLooperWait.idleFor(100);
            // Passes only if some log line is exactly this error text.
            assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("onError = 21001")));

            ((EditText) dialog.findViewById(R.id.edit_voice_content)).setText("  三角形的面积 ");
            dialog.findViewById(R.id.iv_right).performClick();
            // The event is delivered asynchronously, hence the poll.
            MainLooperWait.until("voice_end", () -> !ended.isEmpty());
            assertEquals("三角形的面积", ended.get(0));
            assertFalse(dialog.isShowing());
        } finally {
            EventBus.getInstance().unregister(subscriber);
        }
    }
}
