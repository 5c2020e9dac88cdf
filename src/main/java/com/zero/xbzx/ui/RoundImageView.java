/*
 * Clips the ImageView's drawing to a path that onSizeChanged rebuilds for each new size. The path
 * is a circle by default, or a rounded rectangle when a radius attribute is given.
 */
package com.zero.xbzx.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zero.xbzx.R;

/**
 * ImageView clipped to a circle, or to a rounded rectangle when app:riv_radius is set.
 */
public class RoundImageView extends AppCompatImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    /**
     * −1 means a circle. Any value of zero or more gives a rounded rectangle, so 0 gives plain
     * square corners.
     */
    private float radius = -1;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            radius = a.getDimension(R.styleable.RoundImageView_riv_radius, -1);
            a.recycle();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        bounds.set(0, 0, w, h);
        if (radius < 0) {
            // The circle uses the shorter side: a 200×100 view gets radius 50 centered at (100,
            // 50), and the parts outside it are clipped.
            clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore limit the clip to the image drawing, so whatever draws after this view
        // is not clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
