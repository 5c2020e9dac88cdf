/*
 * Decides whether the app is in the foreground by scanning the running processes that
 * ActivityManager reports for this package's process at foreground importance; the background
 * check is just the negation of that.
 */
package com.zero.xbzx.common.util;

import android.app.ActivityManager;
import android.content.Context;

import com.zero.xbzx.AppInstance;

import java.util.List;

/**
 *   app 是否在前台
 */
public final class AppForegroundUtil {
    //判断app是否在后台
    public static boolean isAppInBackground() {
        return !isAppInForeground();
    }

    public static boolean isAppInForeground() {
        //获取Context
        Context context = AppInstance.getInstance().getContext();
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or a missing process list counts as not in the foreground, and so
        // isAppInBackground returns true.
        if (activityManager == null) {
            return false;
        }
        //判断程序前后台状态
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses =
                activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            // Only a process named exactly as the package matches, so secondary processes named
            // package:suffix are never counted.
            if (appProcess.processName.equals(context.getPackageName())
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
