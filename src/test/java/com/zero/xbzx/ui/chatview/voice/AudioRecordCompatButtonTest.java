/*
 * Tests the hold-to-record button. A long enough hold sends one recording through the finish
 * callback, while a too-short hold, a slide up off the button and a cancelled gesture send
 * nothing. Each hold drives touch events, fakes the microphone's file and idles the main looper so
 * the button's delayed posts run. The sent list keeps growing across the four holds in order, so
 * each count is a running total.
 */
package com.zero.xbzx.ui.chatview.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.testing.MainLooperWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordCompatButtonTest {
    /**
     * Set by the test before any hold, since touch and hold both dispatch to it.
     */
    private AudioRecordCompatButton button;
    private final List<String> sent = new ArrayList<>();

    /**
     * Each event uses the current uptime as both its down time and event time, with no meta keys.
     */
    private void touch(int action, float x, float y) {
        button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Holds the button for more or less than the 1 s the recorder wants (it times with the wall clock), sliding up off it
     * first if cancel; the gesture ends with lastAction. The microphone writes nothing here: its file is put where the
     * recorder was told to write.
     */
    private Dialog hold(boolean longEnough, boolean cancel, int lastAction) throws Exception {
        long from = System.currentTimeMillis();
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // The loop is inclusive and covers every millisecond from before ACTION_DOWN to after it,
        // so whichever millisecond the recorder picked for its file name exists. Each file starts
        // with the AMR header bytes.
        for (long t = from; t <= System.currentTimeMillis(); t++) {
            Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), t + ".amr").toPath(), new byte[]{'#', '!', 'A', 'M', 'R'});
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(button.getContext().getString(R.string.str_recorder_recording), button.getText().toString());
        // Moving 200 pixels above the button puts the gesture in the slide-up-to-cancel state
        // before it ends.
        if (cancel) touch(MotionEvent.ACTION_MOVE, 10, -200);
        // The recorder times the hold with the wall clock, so a real sleep of 1100 ms is needed to
        // pass its 1 s minimum; looper idling alone would not count.
        if (longEnough) Thread.sleep(1100);
        MainLooperWait.idleFor(300);
        touch(lastAction, 10, cancel ? -200 : 10);
        // However the gesture ends, the button's label returns to the normal string.
        assertEquals(button.getContext().getString(R.string.str_recorder_normal), button.getText().toString());
        return dialog;
    }

    @Test
    public void holdToRecordSendsTooShortAndSlidUpAreRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity activity = Robolectric.setupActivity(Activity.class);
        button = new AudioRecordCompatButton(activity);
        activity.setContentView(button);
        button.setFinishRecorderCallBack((second, path) -> sent.add(second + " " + path));

        // A long hold released on the button sends once. The pattern wants whole seconds of at
        // least 1 as a float, such as 1.0, then a path ending in digits and .amr.
        Dialog dialog = hold(true, false, MotionEvent.ACTION_UP);
        assertFalse(dialog.isShowing());
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).matches("[1-9]\\d*\\.0 .*/\\d+\\.amr"));

        dialog = hold(false, false, MotionEvent.ACTION_UP);
        // A short hold keeps the dialog up with a warning. It closes only after about a second of
        // looper time.
        assertTrue(dialog.isShowing());
        assertEquals("录音时间过短", ((TextView) dialog.findViewById(R.id.id_recorder_dialog_label)).getText().toString());
        MainLooperWait.idleFor(1100);
        assertFalse(dialog.isShowing());

        dialog = hold(true, true, MotionEvent.ACTION_UP);
        assertFalse(dialog.isShowing());
        // The slid-up hold leaves the total at 1, so nothing was sent.
        assertEquals(1, sent.size());

        // a gesture taken from the button (ACTION_CANCEL, e.g. by a scrolling parent) ends the recording unsent
        dialog = hold(true, false, MotionEvent.ACTION_CANCEL);
        assertFalse(dialog.isShowing());
        // After the cancelled gesture the total is still the one recording from the first hold.
        assertEquals(1, sent.size());
    }
}
