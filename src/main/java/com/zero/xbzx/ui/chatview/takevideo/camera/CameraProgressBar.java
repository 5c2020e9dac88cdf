/*
 * Draws a round shutter button and turns touch gestures on it into listener calls. A touch down
 * posts a delayed runnable. If the runnable fires before the finger lifts, the gesture becomes a
 * long click and the lift reports onLongClickUp; otherwise the lift reports onClick, unless the
 * gesture was cancelled. A second finger records the distance between the fingers, and later moves
 * compare against it to report zoom steps. onDraw sweeps a clockwise arc from the top in
 * proportion to progress over maxProgress, and reset clears the progress and any pending long
 * click.
 */
package com.zero.xbzx.ui.chatview.takevideo.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Round shutter button with a progress ring. A short tap is a click; holding it is a long click
 * that ends when the finger lifts. With a second finger down, spreading or pinching zooms.
 */
public class CameraProgressBar extends View {

    /**
     * onLongClick comes from a runnable posted on this view, and the other calls come straight
     * from onTouchEvent.
     */
    public interface OnProgressTouchListener {
        void onClick(CameraProgressBar progressBar);

        void onLongClick(CameraProgressBar progressBar);

        void onLongClickUp(CameraProgressBar progressBar);

        void onPointerDown(float x, float y);

        void onZoom(boolean out);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Five density-independent pixels in pixels. It is the arc's stroke width, and doubled it is
     * the gap between the outer circle and the white disc.
     */
    private final float ringWidth;
    /**
     * setMaxProgress keeps this at least 1, so the sweep division in onDraw never divides by zero.
     */
    private int maxProgress = 100;
    private int progress;
    private OnProgressTouchListener listener;
    /**
     * Set by longClickRunnable once the long-press timeout passes; on lift it chooses
     * onLongClickUp over onClick.
     */
    private boolean longClicked;
    /**
     * Lets the ACTION_CANCEL path share the lift code but skip onClick.
     */
    private boolean cancelled;
    /**
     * Finger distance at the last reported zoom step. A value of -1 means no two-finger gesture is
     * in progress, and the move check (lastSpan > 0) then ignores moves.
     */
    private float lastSpan = -1;
    private final Runnable longClickRunnable = () -> {
        longClicked = true;
        if (listener != null) {
            listener.onLongClick(this);
        }
    };

    public CameraProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, a density of 3 gives a 15 px ring.
        ringWidth = 5 * getResources().getDisplayMetrics().density;
        ringPaint.setColor(Color.parseColor("#99FFFFFF"));
        innerPaint.setColor(Color.WHITE);
        progressPaint.setColor(Color.parseColor("#3C8CFF"));
        // A stroke style makes drawArc paint only the ring band, with rounded ends, rather than a
        // filled wedge.
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ringWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnProgressTouchListener(OnProgressTouchListener listener) {
        this.listener = listener;
    }

    public void setMaxProgress(int maxProgress) {
        // For example, 0 or -10 becomes 1.
        this.maxProgress = Math.max(1, maxProgress);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped against the current maximum; with a maximum of 100, 150 becomes 100 and -5
        // becomes 0.
        this.progress = Math.max(0, Math.min(progress, maxProgress));
        invalidate();
    }

    public void reset() {
        progress = 0;
        longClicked = false;
        // Drops a pending long click so it cannot fire after the reset.
        removeCallbacks(longClickRunnable);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Flags left over from the previous gesture are cleared here.
                longClicked = false;
                cancelled = false;
                setPressed(true);
                invalidate();
                // Returning true on down is what makes this view receive the rest of the gesture.
                postDelayed(longClickRunnable, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the pointer that brings the count to exactly two sets the baseline, so a
                // third finger does not reset it. The second pointer's position goes to
                // onPointerDown.
                if (event.getPointerCount() == 2) {
                    lastSpan = span(event);
                    if (listener != null) {
                        listener.onPointerDown(event.getX(1), event.getY(1));
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && lastSpan > 0) {
                    float current = span(event);
                    float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    // One zoom step per slop distance. For example, with a slop of 24 and a
                    // baseline of 200, a span of 230 reports onZoom(true) and moves the baseline
                    // to 230. A further 10 px reports nothing.
                    if (Math.abs(current - lastSpan) > slop) {
                        if (listener != null) {
                            listener.onZoom(current > lastSpan);
                        }
                        lastSpan = current;
                    }
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Once any finger lifts, zoom steps stop until a pointer down brings the count
                // back to exactly two.
                lastSpan = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Falls through to share the lift clean-up. A cancelled long click still reports
                // onLongClickUp.
                cancelled = true;
                // fall through
            case MotionEvent.ACTION_UP:
                setPressed(false);
                invalidate();
                // Stops a long click from firing after the finger is already up.
                removeCallbacks(longClickRunnable);
                lastSpan = -1;
                if (listener != null) {
                    if (longClicked) {
                        listener.onLongClickUp(this);
                    } else if (!cancelled) {
                        listener.onClick(this);
                    }
                }
                longClicked = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Straight-line distance between pointers 0 and 1; for example, dx 30 and dy 40 give 50.
     */
    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius fits the shorter side, so the button stays circular in a non-square view.
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        float inner = radius - ringWidth * 2;
        // For example, a radius of 100 and a ring width of 15 give a disc of 70, shrunk to 59.5
        // while pressed.
        canvas.drawCircle(cx, cy, isPressed() ? inner * 0.85f : inner, innerPaint);
        if (progress > 0) {
            float half = ringWidth / 2;
            // Inset by half the stroke so the thick arc stays inside the view bounds.
            arcRect.set(cx - radius + half, cy - radius + half, cx + radius - half, cy + radius - half);
            // -90 degrees starts at twelve o'clock; 25 out of 100 sweeps 90 degrees clockwise.
            canvas.drawArc(arcRect, -90, 360f * progress / maxProgress, false, progressPaint);
        }
    }
}
