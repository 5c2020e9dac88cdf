package com.zero.xbzx.ui.chatview.keyboard.interfaces;

/**
 * Told about taps in the emoticon panel: the emoticon (null for the delete key), its action type
 * (see Constants) and whether the delete key was tapped.
 */
public interface EmoticonClickListener<T> {
    void onEmoticonClick(T o, int actionType, boolean isDelBtn);
}
