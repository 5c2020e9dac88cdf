/*
 * Uploads through QiniuUploader to the test backend as a logged-in answerer and fetches each
 * returned URL to compare with what was sent. The single-file test checks progress values, a
 * single success callback, and the key's shape with and without an extension. It also checks that
 * the bytes match. The batch test writes two PNGs, one without an extension. It checks for
 * onStart, then one onSuccess with two URLs whose keys end in .jpg and whose bytes begin with the
 * JPEG start-of-image marker.
 */
package com.zero.xbzx.common.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QiniuUploaderTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    private static File file(String name, byte[] data) throws Exception {
        // Test files go in the app's cache directory, which Robolectric gives each test run.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** One file at a time: progress reports, then one success with the file's URL; the key keeps the extension. */
    @Test
    public void aFileUploadsWithProgressAndItsExtension() throws Exception {
        Accounts.logIn("11500000001", Accounts.ANSWERER);
        // 64 KiB filled with one byte value; the content only has to be compared byte for byte
        // after the fetch.
        byte[] data = new byte[64 * 1024];
        Arrays.fill(data, (byte) 7);
        for (String name : new String[]{"voice.amr", "notes"}) {
            List<String> urls = new ArrayList<>();
            List<Double> progress = new ArrayList<>();
            QiniuUploader.getInstance().uploadFile(file(name, data), null, new QiniuUploader.UploadCallback() {
                public void onSuccess(String url) {
                    urls.add(url);
                }

                public void onError(Throwable throwable) {
                    urls.add("error " + throwable);
                }

                public void onProgress(double p) {
                    progress.add(p);
                }
            });
            MainLooperWait.until("upload of " + name, () -> !urls.isEmpty());
            // Runs the looper a little longer after success, so a second callback would be caught
            // by the size check.
            MainLooperWait.idleFor(100);
            assertEquals(1, urls.size());
            String url = urls.get(0);
            assertTrue(url, url.startsWith(Backend.get().fileUrl()));
            String key = url.substring(Backend.get().fileUrl().length());
            // "voice.amr" must give a key of digits then ".amr"; "notes" must give digits only.
            assertTrue(key, name.contains(".") ? key.matches("\\d+\\.amr") : key.matches("\\d+"));
            assertFalse(progress.isEmpty());
            // Progress is a fraction from 0 to 1, never a percentage.
            for (double p : progress) assertTrue(p >= 0 && p <= 1);
            assertArrayEquals(data, fetch(url));
        }
    }

    /** A batch of images is compressed to JPEG first, then all uploaded, reported once together. */
    @Test
    public void aBatchOfImagesIsCompressedAndUploaded() throws Exception {
        Accounts.logIn("11500000002", Accounts.ANSWERER);
        List<File> files = new ArrayList<>();
        for (String name : new String[]{"a.png", "b"}) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                // A small blank PNG; both files are re-encoded as JPEG whatever their name says.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            files.add(f);
        }
        List<Object> events = new ArrayList<>();
        QiniuUploader.getInstance().uploadFiles(files, new QiniuUploader.BatchUploadCallback() {
            public void onStart() {
                events.add("start");
            }

            public void onError(Throwable throwable) {
                events.add(throwable);
            }

            public void onSuccess(List<String> urls) {
                events.add(urls);
            }
        });
        // Exactly two events are expected: start, then either success or an error. An error would
        // fail the cast to List below.
        MainLooperWait.until("batch upload", () -> events.size() == 2);
        assertEquals("start", events.get(0));
        List<?> urls = (List<?>) events.get(1);
        assertEquals(2, urls.size());
        for (Object url : urls) {
            // Keys end in .jpg for the ".png" file and for the file without an extension.
            assertTrue(String.valueOf(url), String.valueOf(url).matches(".*/\\d+\\.jpg"));
            byte[] jpeg = fetch((String) url);
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the stored bytes are JPEG and not
            // the PNG that was written.
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
        }
    }
}
