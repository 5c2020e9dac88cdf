package com.zero.xbzx.api.question;

import android.net.Uri;

/**
 * A picked image, read through the content resolver.
 */
public class ImageItem {
    public Uri uri;
}
