package com.zero.xbzx.common.util;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * App update download through the system DownloadManager and hand-over to the installer.
 */
public class ApkDownloader {

    /**
     * Downloads url into the external cache directory under the URL's last path segment (where
     * AppUpdateHandler looks for it), with a notification. Returns the download id.
     */
    public static long enqueueDownload(Context context, String url, String title, String description) {
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        File file = new File(context.getExternalCacheDir(), fileName);
        if (file.exists()) {
            file.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(title)
                .setDescription(description)
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationUri(Uri.fromFile(file));
        return getManager(context).enqueue(request);
    }

    public static void cancelDownload(Context context, long downloadId) {
        getManager(context).remove(downloadId);
    }

    /**
     * Opens the system installer for the file; false if the file is missing or no installer
     * could be started.
     */
    public static boolean installApk(Context context, File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            return false;
        }
    }

    private static DownloadManager getManager(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }
}
