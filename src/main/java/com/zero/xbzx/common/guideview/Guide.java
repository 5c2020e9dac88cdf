/*
 * Runs a one-shot highlight guide. show finds the target view, measures it against the window's
 * decor view, and adds a full-window MaskView with a padded hole at that spot, plus an optional
 * tip positioned by tipParams. MaskView draws the dimmed layer, cuts the hole, consumes every
 * touch and handles back. dismiss clears the mask at once, then removes the view directly or after
 * the exit animation, and remove reports onDismiss. All other settings come from the GuideBuilder.
 */
package com.zero.xbzx.common.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

/**
 * A full-window overlay that darkens the activity except for a rounded hole around one view, with
 * an optional tip beside it. Tapping the highlighted view closes the guide and clicks the view.
 */
public class Guide {
    private final GuideBuilder config;
    private boolean cancelable;
    private ViewGroup parent;
    /**
     * Non-null only from show until dismiss starts; show returns early while it is set.
     */
    private MaskView mask;

    /**
     * Package-private, so only classes in this package, such as the builder, create guides.
     */
    Guide(GuideBuilder config) {
        this.config = config;
    }

    /**
     * Whether the back key closes the guide.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Shows the guide over the activity; nothing happens if the target view is not in it.
     */
    public void show(Activity activity) {
        if (activity == null || activity.isFinishing() || mask != null) {
            return;
        }
        // When the target is missing, show returns before touching the window, so neither view nor
        // listener is called.
        View target = activity.findViewById(config.targetViewId);
        if (target == null) {
            return;
        }
        // The decor view spans the whole window, so the mask covers the action bar and status area
        // as well as the content.
        parent = (ViewGroup) activity.getWindow().getDecorView();
        int[] targetLoc = new int[2];
        int[] parentLoc = new int[2];
        target.getLocationInWindow(targetLoc);
        parent.getLocationInWindow(parentLoc);
        // The padding grows the hole on every side. Example: target at (100,300), decor at (0,0),
        // padding 10, size 200x50 gives a hole from (90,290) to (310,360).
        float left = targetLoc[0] - parentLoc[0] - config.highTargetPadding;
        float top = targetLoc[1] - parentLoc[1] - config.highTargetPadding;
        RectF hole = new RectF(left, top, left + target.getWidth() + 2 * config.highTargetPadding,
                top + target.getHeight() + 2 * config.highTargetPadding);

        mask = new MaskView(activity, hole, target);
        if (config.highlightStyle != null) {
            mask.addView(config.highlightStyle.createTipView(activity), tipParams(hole));
        }
        parent.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Focus lets MaskView receive the back key in dispatchKeyEvent.
        mask.requestFocus();
        if (config.enterAnimationId != 0) {
            mask.startAnimation(AnimationUtils.loadAnimation(activity, config.enterAnimationId));
        }
        if (config.listener != null) {
            config.listener.onShown();
        }
    }

    public void dismiss() {
        final MaskView view = mask;
        if (view == null) {
            return;
        }
        // Cleared before any animation, so a second dismiss does nothing and show may run again
        // while the old mask fades.
        mask = null;
        if (config.exitAnimationId == 0) {
            remove(view);
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), config.exitAnimationId);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Posted, so the view is removed after the animation callback returns rather than
                // inside it.
                view.post(() -> remove(view));
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * onDismiss fires only when the view is actually gone, which with an exit animation means
     * after the animation ends.
     */
    private void remove(View view) {
        parent.removeView(view);
        if (config.listener != null) {
            config.listener.onDismiss();
        }
    }

    /**
     * The tip goes below the hole when the hole is in the upper half, above it otherwise, and
     * lines up with the hole's nearer side edge.
     */
    private FrameLayout.LayoutParams tipParams(RectF hole) {
        int width = parent.getWidth();
        int height = parent.getHeight();
        // A 12dp gap in pixels; at density 3 that is 36.
        int gap = (int) (12 * parent.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Example: parent 1080x1920, hole (90,290)-(310,360). Its centre y 325 is below 960, so
        // the tip goes below with topMargin 360+36=396. Its centre x 200 is below 540, so the tip
        // aligns left with leftMargin max(36,90)=90.
        boolean below = hole.centerY() < height / 2f;
        boolean right = hole.centerX() > width / 2f;
        lp.gravity = (below ? Gravity.TOP : Gravity.BOTTOM) | (right ? Gravity.RIGHT : Gravity.LEFT);
        if (below) {
            lp.topMargin = (int) hole.bottom + gap;
        } else {
            // Measured up from the parent's bottom edge, because the gravity is BOTTOM.
            lp.bottomMargin = (int) (height - hole.top) + gap;
        }
        if (right) {
            // Math.max keeps the tip at least one gap from the screen edge even when the hole
            // touches it.
            lp.rightMargin = Math.max(gap, (int) (width - hole.right));
        } else {
            lp.leftMargin = Math.max(gap, (int) hole.left);
        }
        return lp;
    }

    private class MaskView extends FrameLayout {
        private final RectF hole;
        private final View target;
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context, RectF hole, View target) {
            super(context);
            this.hole = hole;
            this.target = target;
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setWillNotDraw(false);
            setClickable(true);
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // An offscreen layer makes the CLEAR paint erase only the dim colour just drawn,
            // leaving the activity visible through the hole.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            // config.alpha sets how dark the overlay is, from 0 to 255.
            canvas.drawColor(Color.argb(config.alpha, 0, 0, 0));
            canvas.drawRoundRect(hole, config.highTargetCorner, config.highTargetCorner, clearPaint);
            canvas.restoreToCount(layer);
            // Children are drawn after the layer is restored, so the tip sits on top of the dim
            // layer and is never cut by the hole.
            super.dispatchDraw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only ACTION_UP triggers anything, but returning true for every event also consumes
            // downs and moves, so nothing under the mask receives touches.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (hole.contains(event.getX(), event.getY())) {
                    // The guide is dismissed before the click, so the target's handler runs with
                    // this guide already cleared.
                    dismiss();
                    target.performClick();
                } else if (config.autoDismiss || config.outsideTouchDismiss) {
                    dismiss();
                }
            }
            return true;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Back is consumed on both down and up even when not cancelable, so the activity
                // never sees it while the guide is up.
                if (cancelable && event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
    }
}
