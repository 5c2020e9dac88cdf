package com.zero.xbzx.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zero.xbzx.app.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image compression, conversion and saving.
 */
public class BitmapUtils {

    /**
     * Decodes src scaled down (by powers of two) to fit maxWidth x maxHeight and writes it as a
     * JPEG into dir. Returns the new file.
     *
     * @throws IOException when src cannot be decoded or the file cannot be written
     */
    public static File compress(File src, File dir, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + src);
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(src.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + src);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // a new name each time: two pictures compressed within one millisecond must not share a file
        File out = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".jpg", dir);
        try {
            saveToFile(bitmap, out);
        } finally {
            bitmap.recycle();
        }
        return out;
    }

    public static File compressImage(File src, File dir, int maxWidth, int maxHeight) throws IOException {
        return compress(src, dir, maxWidth, maxHeight);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * PNG bytes of the drawable (used as share thumbnails).
     */
    public static byte[] drawableToBytes(Drawable drawable) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        drawableToBitmap(drawable).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Saves the bitmap as a JPEG named fileName in the app image directory; returns its path, or
     * null when it cannot be written.
     */
    public static String saveBitmap(Bitmap bitmap, String fileName) {
        File dir = new File(AppConfig.getImageDir());
        File file = new File(dir, fileName);
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            saveToFile(bitmap, file);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveToFile(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("cannot encode " + file);
            }
        }
    }
}
