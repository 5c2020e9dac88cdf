package com.zero.xbzx.ui.chatview.takevideo.utils;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files of the camera screens, kept in the app's external files (or internal cache) folder.
 */
public final class FileUtils {

    private FileUtils() {
    }

    private static File baseDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * Folder for recorder working files; created when missing.
     */
    public static String getCacheDir(Context context) {
        File dir = new File(baseDir(context), "video_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * A new, time-stamped .mp4 path for a recording to upload.
     */
    public static String getUploadVideoFile(Context context) {
        return newFile(context, "video", "VID_", ".mp4");
    }

    /**
     * A new, time-stamped .jpg path for a photo.
     */
    public static String getUploadPhotoFile(Context context) {
        return newFile(context, "photo", "IMG_", ".jpg");
    }

    private static String newFile(Context context, String folder, String prefix, String suffix) {
        File dir = new File(baseDir(context), folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, prefix + stamp + suffix).getAbsolutePath();
    }

    /**
     * Deletes a file, or a folder with everything in it. Returns whether it is gone.
     */
    public static boolean delteFiles(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delteFiles(child);
            }
        }
        return file.delete();
    }
}
