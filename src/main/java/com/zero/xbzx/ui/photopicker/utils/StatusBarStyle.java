/*
 * Lets a drawable serve as the status bar background on Lollipop and later. The bar turns
 * transparent with the window laid out beneath it; a view as tall as the bar, tagged so repeated
 * calls reuse it, is added to the decor view with the drawable, and the content root is made to
 * fit system windows so it starts below the bar.
 */
package com.zero.xbzx.ui.photopicker.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Paints the status bar with a drawable (e.g. a gradient): the bar turns transparent and a view of
 * its height with the drawable sits behind it, while the content keeps below it.
 */
public final class StatusBarStyle {
    /**
     * Repeated calls find the tagged view again instead of adding another one.
     */
    private static final String TAG_STATUS_BAR = "picker_status_bar";

    private StatusBarStyle() {
    }

    public static void setDrawable(Window window, Drawable drawable) {
        // setStatusBarColor needs API 21, so older versions are left unchanged.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // A translucent status bar would keep its own tint, so the flag is cleared and the window
        // draws the bar background itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        ViewGroup decor = (ViewGroup) window.getDecorView();
        // Lets the decor draw under the status bar while the stable flag keeps insets steady.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        int id = decor.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Height comes from the platform's status_bar_height dimension; if the resource is missing
        // the view is 0 pixels tall.
        int height = id > 0 ? decor.getResources().getDimensionPixelSize(id) : 0;
        View bar = decor.findViewWithTag(TAG_STATUS_BAR);
        if (bar == null) {
            bar = new View(window.getContext());
            bar.setTag(TAG_STATUS_BAR);
            // Added to the decor at the top, so it sits behind the transparent bar.
            decor.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        bar.setBackground(drawable);

        ViewGroup content = decor.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            View root = content.getChildAt(0);
            // Fitting system windows pads the content root by the bar's inset, so content is not
            // drawn under the bar.
            root.setFitsSystemWindows(true);
            root.requestApplyInsets();
        }
    }
}
