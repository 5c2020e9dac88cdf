/*
 * Colours the status bar or draws a Drawable behind it. On Lollipop and later it uses the window's
 * own status bar colour. On KitKat it makes the status bar translucent, adds a view as tall as the
 * status bar to the decor view, and makes the first content child fit system windows so the layout
 * starts below that view. Below KitKat both public setters do nothing. Both setters read the first
 * child of android.R.id.content, so they must be called after the content view is set.
 */
package com.zero.xbzx.common.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 *   沉浸式状态栏工具
 */

public class StatusBarUtil {

    /**
     *  判断 >=4.4
     */
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     *  设置状态栏颜色
     *   颜色 {@link android.graphics.Color}
     */
    public static void setStatusBarColor(Window window, @ColorInt int color) {
        if (isKitKatOrLater()) {
            // API 21 and later can colour the bar directly, so the else branch runs only on API 19
            // and 20.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(color);
            } else {
                // The translucent bar lets the view added next to the decor view show through at
                // the top of the screen.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                View statusView = createColorView(window, color);
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                decorView.addView(statusView);
                View rootView =
                        ((ViewGroup) window.getDecorView().findViewById(android.R.id.content))
                                .getChildAt(0);
                // fitsSystemWindows pads the content by the status bar height so it is not drawn
                // under the added view, and clipToPadding keeps the children inside that padding.
                rootView.setFitsSystemWindows(true);
                if (rootView instanceof ViewGroup) {
                    ViewGroup frameLayout = (ViewGroup) rootView;
                    frameLayout.setClipToPadding(true);
                }
            }
        }
    }

    /**
     *   设置图片状态
     */
    public static void setStatusBarDrawable(Window window, Drawable drawable, boolean darkModeStatusBarIcon) {
        if (isKitKatOrLater()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This flag is needed for setStatusBarColor to take effect, and the transparent
                // colour lets the window background drawable show behind the bar.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setBackgroundDrawable(drawable);
                View decorView = window.getDecorView();
                // Light status bar icons exist only from API 23. setSystemUiVisibility replaces
                // all earlier visibility flags with this single one. When darkModeStatusBarIcon is
                // false, the flags are left unchanged.
                if (darkModeStatusBarIcon && Build.VERSION.SDK_INT >= 23) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                View rootView =
                        ((ViewGroup) window.getDecorView().findViewById(android.R.id.content))
                                .getChildAt(0);
                // The white root background covers the window drawable wherever content is drawn,
                // so the drawable stays visible only around the content, behind the status bar.
                rootView.setBackgroundColor(Color.WHITE);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                View statusView = createDrawableView(window, drawable);
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                decorView.addView(statusView);
                View rootView =
                        ((ViewGroup) window.getDecorView().findViewById(android.R.id.content))
                                .getChildAt(0);
                rootView.setFitsSystemWindows(true);
                if (rootView instanceof ViewGroup) {
                    ViewGroup frameLayout = (ViewGroup) rootView;
                    frameLayout.setClipToPadding(true);
                }
            }
        }
    }

    // 沉浸式，要添加状态栏占位view，高度是状态栏高度，所以要计算出状态栏高度
    private static View createColorView(Window window, @ColorInt int color) {

        View statusBarView = new View(window.getContext());
        LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getStatusBarHeight( window.getContext()));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(color);
        return statusBarView;
    }

    private static View createDrawableView(Window window, Drawable drawable) {
        View statusBarView = new View(window.getContext());
        LinearLayout.LayoutParams params =   new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getStatusBarHeight(window.getContext()));
        statusBarView.setLayoutParams(params);
        // ViewCompat.setBackground calls the correct background setter for the running API level.
        ViewCompat.setBackground(statusBarView, drawable);
        return statusBarView;
    }

}
