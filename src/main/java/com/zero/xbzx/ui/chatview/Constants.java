package com.zero.xbzx.ui.chatview;

/**
 * Action types passed to EmoticonClickListener.onEmoticonClick.
 */
public final class Constants {
    /** A text emoticon, inserted into the input. */
    public static final int EMOTICON_CLICK_TEXT = 1;
    /** A picture emoticon, sent on its own. */
    public static final int EMOTICON_CLICK_BIGIMAGE = 2;

    private Constants() {
    }
}
