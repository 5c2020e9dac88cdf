/*
 * Toggles the soft keyboard for an activity, showing it when hidden and hiding it when shown.
 */
package com.zero.xbzx.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 *  键盘 util
 */
public final class KeyboardUtil {

    public static void toggleKeyboard(Activity componentActivity) {
        InputMethodManager imm = (InputMethodManager) componentActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the input method service is unavailable, nothing happens.
        if (imm!= null)
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
