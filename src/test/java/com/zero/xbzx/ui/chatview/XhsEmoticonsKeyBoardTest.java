/*
 * Checks that the chat keyboard's voice/text key swaps the text box and send button for the
 * hold-to-talk button and back again, relabelling itself each time. The typed text must survive
 * the round trip. The keyboard is built in code inside a bare Activity, and the test wires the key
 * itself.
 */
package com.zero.xbzx.ui.chatview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zero.xbzx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XhsEmoticonsKeyBoardTest {

    /** The voice/text key (wired by the chat views to setVideoText) swaps the text box for the hold-to-talk button and back. */
    @Test
    public void theKeySwitchesBetweenTextAndVoice() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        XhsEmoticonsKeyBoard keyboard = new XhsEmoticonsKeyBoard(activity, null);
        activity.setContentView(keyboard);
        // The chat views wire the key to setVideoText, and this line does the same here; without
        // it performClick would only run an empty click.
        keyboard.getVoiceOrText().setOnClickListener(v -> keyboard.setVideoText());
        TextView key = (TextView) keyboard.getVoiceOrText();
        // Text is typed first so that the send button is showing before the switch, and so that
        // the last check can show it outlives two switches.
        keyboard.getEtChat().setText("你好");
        assertEquals(View.VISIBLE, keyboard.getBtnSend().getVisibility());

        key.performClick();
        assertEquals(View.VISIBLE, keyboard.getBtnVoice().getVisibility());
        assertEquals(View.GONE, keyboard.getEtChatBg().getVisibility());
        assertEquals(View.GONE, keyboard.getBtnSend().getVisibility());
        assertEquals(activity.getString(R.string.ui_kb_keyboard), key.getText().toString());

        // A second click must restore each of the three views' visibility and put the key's label
        // back to the voice string.
        key.performClick();
        assertEquals(View.GONE, keyboard.getBtnVoice().getVisibility());
        assertEquals(View.VISIBLE, keyboard.getEtChatBg().getVisibility());
        assertEquals(View.VISIBLE, keyboard.getBtnSend().getVisibility());
        assertEquals(activity.getString(R.string.ui_kb_voice), key.getText().toString());
        assertEquals("你好", keyboard.getEtChat().getText().toString());
    }
}
