/*
 * Holds two Robolectric tests of file transfer. The first uploads a small file through
 * QiniuUploader, then lets Downloader fetch it by the returned URL into the media folder, polling
 * the main looper until each step finishes. The second queues an APK download with ApkDownloader
 * and checks the DownloadManager request. It then writes a non-APK file at the request's
 * destination, checks that ApkVerifier rejects both it and a missing path, and checks the install
 * intent that installApk starts.
 */
package com.zero.xbzx.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.upload.QiniuUploader;
import com.zero.xbzx.common.util.ApkDownloader;
import com.zero.xbzx.common.util.ApkVerifier;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    /** A voice message's file, put on the stand-in by the uploader, is fetched into the media folder under its URL's MD5. */
    @Test
    public void aFileIsFetchedIntoTheMediaFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Logs in with the ANSWERER role before the upload runs.
        Accounts.logIn("11500000003", Accounts.ANSWERER);
        // Sixteen bytes: a 6-byte "#!AMR\n" prefix and ten digits; the length is used below to
        // tell when the download has finished.
        byte[] data = "#!AMR\n0123456789".getBytes();
        File src = new File(Robolectric.setupActivity(Activity.class).getCacheDir(), "msg.amr");
        Files.write(src.toPath(), data);
        List<String> urls = new ArrayList<>();
        // Success records the URL; onError rethrows as an AssertionError; progress is ignored.
        QiniuUploader.getInstance().uploadFile(src, null, new QiniuUploader.UploadCallback() {
            public void onSuccess(String url) {
                urls.add(url);
            }

            public void onError(Throwable throwable) {
                throw new AssertionError(throwable);
            }

            public void onProgress(double progress) {
            }
        });
        // The upload completes asynchronously, so the test polls until a URL has arrived.
        MainLooperWait.until("upload", () -> !urls.isEmpty());
        String url = urls.get(0);
        Downloader downloader = Downloader.getInstance();
        // The file must be absent first, so the checks after download() prove that the download
        // created it.
        assertFalse(downloader.isFileExists(url));
        downloader.download(url);
        // Waiting for all 16 bytes, not just a path, keeps the test from reading a partial file.
        MainLooperWait.until("download", () -> downloader.getFilePath(url) != null && new File(downloader.getFilePath(url)).length() == data.length);
        File got = new File(downloader.getFilePath(url));
        assertEquals(AppConfig.getMediaDir(), got.getParent());
        // Thirty-two uppercase hex characters, keeping the .amr extension from the URL.
        assertTrue(got.getName().matches("[0-9A-F]{32}\\.amr"));
        assertArrayEquals(data, Files.readAllBytes(got.toPath()));
    }

    /** An update goes to the system DownloadManager (a device service: it downloads nothing here); a file that is no APK of this app is refused, a file is handed to the installer. */
    @Test
    public void anUpdateIsQueuedCheckedAndHandedToTheInstaller() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        String url = Backend.get().fileUrl() + "pkg/app-2.apk";
        // The returned id is the key used below to look up the queued request.
        long id = ApkDownloader.enqueueDownload(activity, url, "title", "desc");
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        assertEquals(Uri.parse(url), request.getUri());
        // The expected destination is the app's external cache under the URL's last segment,
        // app-2.apk.
        File apk = new File(activity.getExternalCacheDir(), "app-2.apk");
        assertEquals(Uri.fromFile(apk), request.getDestination());
        assertEquals("application/vnd.android.package-archive", request.getMimeType());

        // Puts a file at the destination that exists but is not an APK.
        Files.write(apk.toPath(), "not an apk".getBytes());
        assertFalse(ApkVerifier.isValidApk(activity, apk.getPath()));
        assertFalse(ApkVerifier.isValidApk(activity, apk.getPath() + ".missing"));
        // installApk returns true for an existing file even though the verifier rejected it above,
        // and starts an activity.
        assertTrue(ApkDownloader.installApk(activity, apk));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is offered as a content URI from the app's file provider, with read permission
        // granted, rather than as a file URI.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.zero.xbzx.fileProvider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A missing file makes installApk return false.
        assertFalse(ApkDownloader.installApk(activity, new File(apk.getPath() + ".missing")));
    }
}
