/*
 * Rotates a bitmap by a fixed angle when Glide loads an image, and gives Glide enough identity to
 * cache the result per angle.
 */
package com.zero.xbzx.ui;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that rotates the image clockwise by the given degrees.
 */
public class RotateTransformation extends BitmapTransformation {
    private static final String ID = "com.zero.xbzx.ui.RotateTransformation";

    private final float degrees;

    public RotateTransformation(float degrees) {
        this.degrees = degrees;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Degrees are rounded and reduced modulo 360: 450.4 becomes 90. A negative angle keeps its
        // sign, so −90 stays −90.
        return TransformationUtils.rotateImage(toTransform, Math.round(degrees) % 360);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Adding the angle to the disk cache key keeps rotations by different angles from sharing
        // a cached bitmap.
        messageDigest.update((ID + degrees).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the angle, so two instances with the same degrees count as the
        // same transformation for Glide's memory cache.
        return o instanceof RotateTransformation && ((RotateTransformation) o).degrees == degrees;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + Float.floatToIntBits(degrees);
    }
}
