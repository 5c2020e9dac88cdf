package com.zero.xbzx.video.util;

import android.content.Context;

import com.zero.xbzx.ui.UIToast;

/**
 * Toasts of the short-video recorder screen; shown through {@link UIToast}.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, String text) {
        UIToast.show(text);
    }

    /**
     * Reports a recorder error code.
     */
    public static void show(Context context, int errorCode) {
        UIToast.show("视频录制出错，错误码：" + errorCode);
    }
}
