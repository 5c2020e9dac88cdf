/*
 * Answers whether an app package is present on the device by asking the PackageManager for its
 * info. Two package names are built in, and one lazily created shared instance serves every
 * caller.
 */
package com.zero.xbzx.common.mob;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the apps used for sharing and social login (QQ, WeChat) are installed.
 */
public class AppInstallChecker {
    private static final String QQ = "com.tencent.mobileqq";
    private static final String WECHAT = "com.tencent.mm";
    private static AppInstallChecker instance;

    private AppInstallChecker() {
    }

    /**
     * Synchronized so that concurrent first calls share one instance; the context argument is not
     * kept.
     */
    public static synchronized AppInstallChecker getInstance(Context context) {
        if (instance == null) {
            instance = new AppInstallChecker();
        }
        return instance;
    }

    public static AppInstallChecker from(Context context) {
        return getInstance(context);
    }

    public boolean isQqInstalled(Context context) {
        return isInstalled(context, QQ);
    }

    public boolean isWeChatInstalled(Context context) {
        return isInstalled(context, WECHAT);
    }

    public boolean isWeixinInstalled(Context context) {
        return isWeChatInstalled(context);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for basic info only; a missing package throws NameNotFoundException,
            // which is read as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
