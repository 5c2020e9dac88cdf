/*
 * Static helpers around InputMethodManager and the window flags, used by the chat bar to open and
 * close the soft keyboard.
 */
package com.zero.xbzx.ui.chatview.keyboard.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public final class EmoticonsKeyboardUtils {

    private EmoticonsKeyboardUtils() {
    }

    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static void openSoftKeyboard(View view) {
        // Focus comes first because showSoftInput acts on the view that is to receive input.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void closeSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the window token, so the view passed in only identifies the window whose
            // keyboard is closed.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
