package com.zero.xbzx.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.io.File;

/**
 * Checks of downloaded APK files and app-private file helpers.
 */
public class ApkVerifier {

    /**
     * True if the file exists and the package manager can read it as an APK of this app.
     */
    public static boolean isValidApk(Context context, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info != null && context.getPackageName().equals(info.packageName);
    }

    /**
     * Deletes a file or a directory with its contents.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * The app's external files directory of that name (internal storage if there is none).
     */
    public static File getDir(Context context, String name) {
        File dir = context.getExternalFilesDir(name);
        return dir != null ? dir : new File(context.getFilesDir(), name);
    }
}
