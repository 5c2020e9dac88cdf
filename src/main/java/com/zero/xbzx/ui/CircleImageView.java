package com.zero.xbzx.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Circular ImageView: a {@link RoundImageView} without a corner radius.
 */
public class CircleImageView extends RoundImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
