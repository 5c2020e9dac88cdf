/*
 * Wraps Glide.with so image loads go through one class; the RequestManager follows the given
 * context's lifecycle.
 */
package com.zero.xbzx.common.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry point for image loading: ImageLoader.with(context).load(url).placeholder(res).into(view).
 */
public class ImageLoader {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
