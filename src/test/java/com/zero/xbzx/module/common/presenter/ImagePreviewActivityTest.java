/*
 * Uploads one generated PNG twice through QiniuUploader against the test backend, then opens
 * ImagePreviewActivity on the two returned URLs at index 1. It checks that the page counter
 * follows the ViewPager, then rotates and saves the current picture and reads the file back as a
 * JPEG. A second save must answer with the already-saved toast. External storage is marked mounted
 * and read and write permissions are granted before anything touches the image directory.
 */
package com.zero.xbzx.module.common.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.upload.QiniuUploader;
import com.zero.xbzx.common.util.Md5Util;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    /**
     * Blocks until the upload callback has added a URL and returns the first one; an upload error
     * is rethrown from the callback as an AssertionError.
     */
    private static String upload(File file) {
        List<String> urls = new ArrayList<>();
        QiniuUploader.getInstance().uploadFile(file, null, new QiniuUploader.UploadCallback() {
            public void onSuccess(String url) {
                urls.add(url);
            }

            public void onError(Throwable throwable) {
                throw new AssertionError(throwable);
            }

            public void onProgress(double progress) {
            }
        });
        MainLooperWait.until("upload", () -> !urls.isEmpty());
        return urls.get(0);
    }

    /** Opened on the second of two pictures of the stand-in: swipe, rotate, save into XBZX/images as JPEG, once. */
    @Test
    public void aPictureIsSwipedRotatedAndSaved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Accounts.logIn("11500000005", Accounts.ANSWERER);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "board.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A blank 30×20 ARGB bitmap written as PNG at quality 100 gives a small, valid image
            // file to upload.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The same file is uploaded twice so that the preview has two entries to page through.
        String first = upload(png), second = upload(png);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                .putStringArrayListExtra("image_urls", new ArrayList<>(Arrays.asList(first, second))).putExtra("select_index", 1);
        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        TextView index = activity.findViewById(R.id.tv_pic_index);
        // select_index is zero-based, so index 1 of two pictures is shown as "2 / 2".
        assertEquals("2 / 2", index.getText().toString());
        ((ViewPager) activity.findViewById(R.id.vp_image)).setCurrentItem(0);
        assertEquals("1 / 2", index.getText().toString());
        activity.findViewById(R.id.iv_rotate).performClick();
        // Gives the rotation 200 ms of looper time before the save click.
        MainLooperWait.idleFor(200);

        activity.findViewById(R.id.iv_save).performClick();
        // The saved name is the hex MD5 of the first URL plus ".jpg" in AppConfig's image
        // directory; the pager was moved to item 0, so the first picture is the one saved.
        File saved = new File(AppConfig.getImageDir(), Md5Util.hexMd5(first) + ".jpg");
        MainLooperWait.until("the saved picture", () -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        byte[] jpeg = java.nio.file.Files.readAllBytes(saved.toPath());
        // A JPEG file begins with the bytes FF D8, which shows the uploaded PNG was written out as
        // a JPEG and not copied as it was.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        activity.findViewById(R.id.iv_save).performClick();
        // The second save of the same picture must report the existing folder; this is read
        // straight after the click, with no wait.
        assertEquals("已保存至/XBZX/images文件夹！", ShadowToast.getTextOfLatestToast());
    }
}
