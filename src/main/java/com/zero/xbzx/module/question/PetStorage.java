/*
 * Builds one folder path under the external storage root and creates that folder when storage is
 * mounted and the folder is missing, logging the attempt or any exception.
 */
package com.zero.xbzx.module.question;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class PetStorage {
    /**
     * Computed once when the class loads, so it keeps the storage root as it was at that moment.
     */
    private static final String path = Environment.getExternalStorageDirectory() + File.separator+"MyPet";

    public static String getPath() {
        return path;
    }

    public static void ensureDirectory() {
        // Nothing is created when external storage is not mounted, and the method then returns
        // without logging.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(getPath());
            if (!file.exists()) {
                try {
                    file.mkdir();
                    Log.d("PictureUtil", "mkdir success");
                } catch(Exception e) {
                    Log.e("PictureUtil", "exception->" + e.toString());
                }

            }
        }
    }
}
