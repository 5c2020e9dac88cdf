package com.zero.xbzx.common.glide;

import android.content.Context;

import com.bumptech.glide.RequestManager;

/**
 * Hand-written stand-in for Glide's generated API class (the annotation processor is not run);
 * same as ImageLoader.
 */
public final class GlideApp {

    private GlideApp() {
    }

    public static RequestManager with(Context context) {
        return ImageLoader.with(context);
    }
}
