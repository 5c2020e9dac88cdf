// Stand-in for the QQ open SDK's Tencent (com.tencent.tauth). There is no QQ client or QQ server
// here: there is never a session, and every login or share answers the listener with onError,
// posted to the main thread as the SDK's answers arrive after the QQ screen closes.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    private static final int ERROR_NOT_AVAILABLE = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        fail(listener, "login");
        return ERROR_NOT_AVAILABLE;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        fail(listener, "shareToQQ");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        fail(listener, "shareToQzone");
    }

    /** No QQ screen was opened, so no activity result is QQ's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void fail(IUiListener listener, String call) {
        if (listener != null) {
            UiError error = new UiError(ERROR_NOT_AVAILABLE, "QQ is not available", call + " for app " + appId);
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(error));
        }
    }
}
