/*
 * Gives callers one set of static calls for pausing, resuming, probing and building point
 * animators, whatever the device's SDK level. The static block picks an implementation from a
 * chain of subclasses, and each subclass overrides only what its level adds. The static methods
 * forward to that implementation, except the PathMotion overload of ofPointF, which first chooses
 * between the two-point overload and the Path overload. Below SDK 14 every factory returns null
 * and every action does nothing, so callers must handle null animators and pause callbacks that
 * never come.
 */
package com.transitionseverywhere.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.Path;
import android.os.Build;
import android.view.View;

/**
 * Static facade for animator calls. Each method forwards to one implementation, chosen once by SDK
 * level when the class loads.
 */
public class AnimatorUtils {

    /**
     * Assigned only in the static block below, and no shown code changes it afterwards, so every
     * call uses the same implementation.
     */
    private static BaseAnimatorCompat IMPL;

    static {
        // Levels are tested from highest down, so the first match wins. Each subclass keeps
        // everything the lower levels already added.
        if (Build.VERSION.SDK_INT >= 21) {
            IMPL = new LollipopAnimatorCompat();
        } else if (Build.VERSION.SDK_INT >= 19) {
            IMPL = new KitKatAnimatorCompat();
        } else if (Build.VERSION.SDK_INT >= 16) {
            IMPL = new JellyBeanCompat();
        } else if (Build.VERSION.SDK_INT >= 14) {
            IMPL = new IceCreamSandwichAnimatorCompat();
        } else {
            IMPL = new BaseAnimatorCompat();
        }
    }

    /**
     * Below SDK 19 the listener is dropped, so pause and resume callbacks never arrive on those
     * levels.
     */
    public static void addPauseListener(Animator animator, Animator.AnimatorPauseListener listener) {
        IMPL.addPauseListener(animator, listener);
    }

    public static void pause(Animator animator) {
        IMPL.pause(animator);
    }

    /**
     * This only acts from SDK 19, where pause really pauses. Below that, an animator that pause
     * cancelled stays stopped.
     */
    public static void resume(Animator animator) {
        IMPL.resume(animator);
    }

    /**
     * Below SDK 14 this returns null. From 14 it returns a PointFAnimator, which is also null when
     * target or property is null.
     */
    public static <T> Animator ofPointF(T target, com.transitionseverywhere.utils.PointFProperty<T> property, float startX, float startY, float endX,
                                 float endY) {
        return IMPL.ofPointF(target, property, startX, startY, endX, endY);
    }

    public static <T> Animator ofPointF(T target, com.transitionseverywhere.utils.PointFProperty<T> property, Path path) {
        // A null path returns null without reaching the implementation.
        if (path != null) {
            return IMPL.ofPointF(target, property, path);
        } else {
            return null;
        }
    }

    /**
     * Example: start (0,0) and end (100,50) with STRAIGHT_PATH_MOTION give a linear animator that
     * sets (50,25) at fraction 0.5, while start and end both at (10,20) give null. Unless the
     * given motion's class overrides equals, only the shared STRAIGHT_PATH_MOTION instance takes
     * the two-point branch, and any other motion, even a straight one, is turned into a Path.
     */
    public static <T> Animator ofPointF(T target, com.transitionseverywhere.utils.PointFProperty<T> property, com.transitionseverywhere.PathMotion pathMotion,
                                 float startX, float startY, float endX, float endY) {
        // Equal start and end points mean no movement, so no animator is built. Callers must
        // accept null.
        if (startX == endX && startY == endY) {
            return null;
        } else if (pathMotion == null || pathMotion.equals(com.transitionseverywhere.PathMotion.STRAIGHT_PATH_MOTION)) {
            return ofPointF(target, property, startX, startY, endX, endY);
        } else {
            return ofPointF(target, property, pathMotion.getPath(startX, startY, endX, endY));
        }
    }

    /**
     * Below SDK 14 this is always false, even for a running animator.
     */
    public static boolean isAnimatorStarted(Animator animator) {
        return IMPL.isAnimatorStarted(animator);
    }

    /**
     * Below SDK 16 the view is never asked, and true is returned.
     */
    public static boolean hasOverlappingRendering(View view) {
        return IMPL.hasOverlappingRendering(view);
    }


    /**
     * Base level: calls do nothing, no animator is created, isAnimatorStarted reports not started
     * and hasOverlappingRendering(View) reports true.
     */
    static class BaseAnimatorCompat {
        public void pause(Animator animator) {
        }

        public void addPauseListener(Animator animator, Animator.AnimatorPauseListener listener) {
        }

        public <T> Animator ofPointF(T target, com.transitionseverywhere.utils.PointFProperty<T> property, float startX, float startY, float endX, float endY) {
            return null;
        }

        public <T> Animator ofPointF(T target, com.transitionseverywhere.utils.PointFProperty<T> property, Path withPath) {
            return null;
        }

        public boolean hasOverlappingRendering(View view) {
            return true;
        }

        public void resume(Animator animator) {
        }

        public boolean isAnimatorStarted(Animator animator) {
            return false;
        }
    }

    @TargetApi(14)
    static class IceCreamSandwichAnimatorCompat extends BaseAnimatorCompat {

        /**
         * Below SDK 19 this cancels the animator, and resume does nothing. From SDK 19,
         * KitKatAnimatorCompat pauses and resumes instead.
         */
        @Override
        public void pause(Animator animator) {
            animator.cancel();
        }

        @Override
        public <T> Animator ofPointF(T target, com.transitionseverywhere.utils.PointFProperty<T> property, float startX, float startY, float endX, float endY) {
            return com.transitionseverywhere.utils.PointFAnimator.ofPointF(target, property, startX, startY, endX, endY);
        }

        @Override
        public <T> Animator ofPointF(T target, com.transitionseverywhere.utils.PointFProperty<T> property, Path withPath) {
            // PathAnimatorCompat walks the path by arc length with PathMeasure on each frame. From
            // SDK 21 the Lollipop override replaces this.
            return com.transitionseverywhere.utils.PathAnimatorCompat.ofPointF(target, property, withPath);
        }

        @Override
        public boolean isAnimatorStarted(Animator animator) {
            return animator.isStarted();
        }
    }

    @TargetApi(16)
    static class JellyBeanCompat extends IceCreamSandwichAnimatorCompat {
        @Override
        public boolean hasOverlappingRendering(View view) {
            return view.hasOverlappingRendering();
        }
    }

    @TargetApi(19)
    static class KitKatAnimatorCompat extends JellyBeanCompat {
        @Override
        public void pause(Animator animator) {
            animator.pause();
        }

        @Override
        public void resume(Animator animator) {
            animator.resume();
        }

        @Override
        public void addPauseListener(Animator animator, Animator.AnimatorPauseListener listener) {
            animator.addPauseListener(listener);
        }
    }

    /**
     * From SDK 21 the Path goes straight to ObjectAnimator.ofObject with a null converter.
     */
    @TargetApi(21)
    static class LollipopAnimatorCompat extends KitKatAnimatorCompat {
        @Override
        public <T> Animator ofPointF(T target, com.transitionseverywhere.utils.PointFProperty<T> property, Path withPath) {
            // The platform reads x and y along the path and, with no converter, hands the property
            // a PointF directly.
            return ObjectAnimator.ofObject(target, property, null, withPath);
        }
    }
}
