package com.zero.xbzx.ui.chatview;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.sj.emoji.DefEmoticons;
import com.zero.xbzx.ui.chatview.keyboard.adapter.EmoticonsAdapter;
import com.zero.xbzx.ui.chatview.keyboard.interfaces.EmoticonClickListener;
import com.zero.xbzx.ui.chatview.keyboard.widget.EmoticonsEditText;

import java.util.Arrays;

/**
 * Emoticon helpers for the chat screens. The emoticons are the emoji of {@link DefEmoticons}; they
 * travel as plain text and are drawn by the system font.
 */
public final class SimpleCommonUtils {

    private SimpleCommonUtils() {
    }

    /**
     * Emoji need no conversion in the input, so there is nothing to install on it.
     */
    public static void initEmoticonsEditText(EmoticonsEditText etContent) {
    }

    public static EmoticonsAdapter getCommonAdapter(Context context, EmoticonClickListener emoticonClickListener) {
        return new EmoticonsAdapter(context, Arrays.asList(DefEmoticons.sEmojiArray), emoticonClickListener);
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
