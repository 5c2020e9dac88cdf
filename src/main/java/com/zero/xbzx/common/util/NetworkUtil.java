/*
 * Reports whether the active network is connected, and runs an action only when it is; otherwise
 * it shows a toast asking the user to check the connection.
 */
package com.zero.xbzx.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.ui.UIToast;

/**
 *  网络 util
 */

public class NetworkUtil {

    @SuppressLint("MissingPermission")
    private static NetworkInfo getActiveNetworkInfo() {
        Context context = AppInstance.getInstance().getContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no active network.
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo activeNetwork = getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void runWhenConnected(final Runnable action) {
        // The action runs synchronously on the caller's thread. A null action while connected does
        // nothing, and when offline the action is dropped, not queued.
        if (isNetworkConnected()){
            if (action != null) {
                action.run();
            }
        }else{
            UIToast.show("请检查您的网络连接是否可用");
        }
    }
}
