/*
 * Reads pixel sizes from the system resources, so no Context is needed.
 */
package com.zero.xbzx.ui.chatview.keyboard.utils;

import android.content.res.Resources;

/**
 * Size of the display in pixels.
 */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    public static int getDisplayWidth() {
        // Values come from Resources.getSystem(), so they describe the default display rather than
        // a particular window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
