/*
 * Reports whether external storage is mounted with read and write access.
 */
package com.zero.xbzx.ui.chatview.keyboard.utils;

import android.os.Environment;

public final class FileHelper {

    private FileHelper() {
    }

    public static boolean isSdCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
