package com.zero.xbzx.ui;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.common.util.ToastUtil;

/**
 * Short toast from anywhere, on the application context. Delegates to {@link ToastUtil}; empty
 * texts (e.g. a null throwable message) show nothing, and calls off the main thread are posted to it.
 */
public final class UIToast {

    private UIToast() {
    }

    public static void show(String text) {
        AppInstance app = AppInstance.getInstance();
        if (TextUtils.isEmpty(text) || app == null || app.getContext() == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ToastUtil.showShortToast(text);
        } else {
            app.getHandler().post(() -> ToastUtil.showShortToast(text));
        }
    }

    public static void show(int resId) {
        AppInstance app = AppInstance.getInstance();
        Context context = app == null ? null : app.getContext();
        if (context != null) {
            show(context.getString(resId));
        }
    }
}
