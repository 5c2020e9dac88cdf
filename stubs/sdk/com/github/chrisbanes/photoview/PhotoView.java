// Stand-in for PhotoView (com.github.chrisbanes.photoview.PhotoView): an ImageView that shows its
// picture fitted to the view and lets the user zoom it (pinch, or double tap for 1x / 2.5x) and
// drag it while zoomed. A single tap goes to the click listener.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class PhotoView extends AppCompatImageView {
    /**
     * Zoom runs from 1x to 4x here; the library defaults to 1x, 1.75x and 3x (minimum, medium,
     * maximum), changeable with setMaximumScale and similar setters.
     */
    private static final float MAX_SCALE = 4f, DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix zoom = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between 1x and 2.5x here; the library's double tap steps from minimum to
                // medium to maximum scale, then back.
                float target = scale() > 1.01f ? 1f : DOUBLE_TAP_SCALE;
                zoomBy(target / scale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // No fling follows the drag here, unlike the library.
                zoom.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(1f, Math.min(MAX_SCALE, scale() * detector.getScaleFactor())) / scale();
                zoomBy(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    private float scale() {
        float[] values = new float[9];
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float x, float y) {
        zoom.postScale(factor, factor, x, y);
        apply();
    }

    /** Fits the picture in the view, applies the zoom and keeps the picture over the view's centre. */
    private void apply() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        drawMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        drawMatrix.postConcat(zoom);
        RectF shown = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(shown);
        float dx = shown.width() <= w ? (w - shown.width()) / 2 - shown.left
                : Math.min(0, -shown.left) + Math.max(0, w - shown.right);
        float dy = shown.height() <= h ? (h - shown.height()) / 2 - shown.top
                : Math.min(0, -shown.top) + Math.max(0, h - shown.bottom);
        zoom.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestures.onTouchEvent(event);
        if (!scaleGestures.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        // While zoomed in, a parent pager must not take the drag away.
        if (getParent() != null) {
            // Keeps the parent off whenever zoomed; the library lets the parent take the drag once
            // the picture's edge is reached.
            getParent().requestDisallowInterceptTouchEvent(scale() > 1.01f);
        }
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoom != null) { // null while the ImageView constructor sets android:src
            zoom.reset();
            apply();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        apply();
    }
}
