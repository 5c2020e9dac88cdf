package com.zero.xbzx.ui.chatview;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.zero.xbzx.ui.chatview.keyboard.adapter.EmoticonsAdapter;
import com.zero.xbzx.ui.chatview.keyboard.data.EmoticonEntity;
import com.zero.xbzx.ui.chatview.keyboard.interfaces.EmoticonClickListener;
import com.zero.xbzx.ui.chatview.keyboard.widget.EmoticonsEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoticon helpers for the chat screens. Emoticons are Unicode emoji, so they travel as plain
 * text and are drawn by the system font.
 */
public final class SimpleCommonUtils {

    private static final int[] EMOJI = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609,
            0x1F60A, 0x1F60B, 0x1F60E, 0x1F60D, 0x1F618, 0x1F617, 0x1F642, 0x1F917,
            0x1F914, 0x1F610, 0x1F611, 0x1F636, 0x1F644, 0x1F60F, 0x1F623, 0x1F625,
            0x1F62E, 0x1F62F, 0x1F62A, 0x1F62B, 0x1F634, 0x1F60C, 0x1F61B, 0x1F61C,
            0x1F61D, 0x1F612, 0x1F613, 0x1F614, 0x1F615, 0x1F632, 0x1F641, 0x1F616,
            0x1F61E, 0x1F61F, 0x1F624, 0x1F622, 0x1F62D, 0x1F626, 0x1F627, 0x1F628,
            0x1F629, 0x1F62C, 0x1F630, 0x1F631, 0x1F633, 0x1F635, 0x1F621, 0x1F620,
            0x1F637, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x1F4AA, 0x1F44C, 0x270C,
            0x1F339, 0x1F494, 0x2764, 0x1F389, 0x1F4AF, 0x2B50, 0x1F31E, 0x1F319
    };

    private SimpleCommonUtils() {
    }

    /**
     * Emoji need no conversion in the input, so there is nothing to install on it.
     */
    public static void initEmoticonsEditText(EmoticonsEditText etContent) {
    }

    public static EmoticonsAdapter getCommonAdapter(Context context, EmoticonClickListener emoticonClickListener) {
        List<EmoticonEntity> emoticons = new ArrayList<>(EMOJI.length);
        for (int codePoint : EMOJI) {
            emoticons.add(new EmoticonEntity(new String(Character.toChars(codePoint))));
        }
        return new EmoticonsAdapter(context, emoticons, emoticonClickListener);
    }

    /**
     * Deletes the character (a whole emoji included) before the cursor, as the delete key does.
     */
    public static void delClick(EditText editText) {
        editText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    public static void spannableEmoticonFilter(TextView tv, String content) {
        tv.setText(content);
    }
}
