package com.transitionseverywhere.a;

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
public class a_2 {

    private static a_3 a;

    static {
        // Levels are tested from highest down, so the first match wins. Each subclass keeps
        // everything the lower levels already added.
        if (Build.VERSION.SDK_INT >= 21) {
            a = new e();
        } else if (Build.VERSION.SDK_INT >= 19) {
            a = new d_2();
        } else if (Build.VERSION.SDK_INT >= 16) {
            a = new c_2();
        } else if (Build.VERSION.SDK_INT >= 14) {
            a = new b_2();
        } else {
            a = new a_3();
        }
    }

    public static void a(Animator animator, Animator.AnimatorPauseListener listener) {
        a.a(animator, listener);
    }

    public static void a(Animator animator) {
        a.a(animator);
    }

    public static void b(Animator animator) {
        a.b(animator);
    }

    public static <T> Animator a(T target, com.transitionseverywhere.a.e<T> property, float startX, float startY, float endX,
                                 float endY) {
        return a.a(target, property, startX, startY, endX, endY);
    }

    public static <T> Animator a(T target, com.transitionseverywhere.a.e<T> property, Path path) {
        // A null path returns null without reaching the implementation.
        if (path != null) {
            return a.a(target, property, path);
        } else {
            return null;
        }
    }

    public static <T> Animator a(T target, com.transitionseverywhere.a.e<T> property, com.transitionseverywhere.e pathMotion,
                                 float startX, float startY, float endX, float endY) {
        // Equal start and end points mean no movement, so no animator is built. Callers must
        // accept null.
        if (startX == endX && startY == endY) {
            return null;
        } else if (pathMotion == null || pathMotion.equals(com.transitionseverywhere.e.a)) {
            return a(target, property, startX, startY, endX, endY);
        } else {
            return a(target, property, pathMotion.a(startX, startY, endX, endY));
        }
    }

    public static boolean c(Animator animator) {
        return a.c(animator);
    }

    public static boolean a(View view) {
        return a.a(view);
    }


    /**
     * Base level: calls do nothing, no animator is created, c reports not started and a(View)
     * reports true.
     */
    static class a_3 {
        public void a(Animator animator) {
        }

        public void a(Animator animator, Animator.AnimatorPauseListener listener) {
        }

        public <T> Animator a(T target, com.transitionseverywhere.a.e<T> property, float startX, float startY, float endX, float endY) {
            return null;
        }

        public <T> Animator a(T target, com.transitionseverywhere.a.e<T> property, Path withPath) {
            return null;
        }

        public boolean a(View view) {
            return true;
        }

        public void b(Animator animator) {
        }

        public boolean c(Animator animator) {
            return false;
        }
    }

    @TargetApi(14)
    static class b_2 extends a_3 {

        /**
         * Below SDK 19 this cancels the animator, and b does nothing. From SDK 19, d_2 pauses and
         * resumes instead.
         */
        @Override
        public void a(Animator animator) {
            animator.cancel();
        }

        @Override
        public <T> Animator a(T target, com.transitionseverywhere.a.e<T> property, float startX, float startY, float endX, float endY) {
            // Fully qualified so it reaches the package's line animator class, not the nested d_2
            // of this class.
            return com.transitionseverywhere.a.d_2.a(target, property, startX, startY, endX, endY);
        }

        @Override
        public <T> Animator a(T target, com.transitionseverywhere.a.e<T> property, Path withPath) {
            return com.transitionseverywhere.a.c_2.a(target, property, withPath);
        }

        @Override
        public boolean c(Animator animator) {
            return animator.isStarted();
        }
    }

    @TargetApi(16)
    static class c_2 extends b_2 {
        @Override
        public boolean a(View view) {
            return view.hasOverlappingRendering();
        }
    }

    @TargetApi(19)
    static class d_2 extends c_2 {
        @Override
        public void a(Animator animator) {
            animator.pause();
        }

        @Override
        public void b(Animator animator) {
            animator.resume();
        }

        @Override
        public void a(Animator animator, Animator.AnimatorPauseListener listener) {
            animator.addPauseListener(listener);
        }
    }

    /**
     * From SDK 21 the Path goes straight to ObjectAnimator.ofObject with a null converter.
     */
    @TargetApi(21)
    static class e extends d_2 {
        @Override
        public <T> Animator a(T target, com.transitionseverywhere.a.e<T> property, Path withPath) {
            return ObjectAnimator.ofObject(target, property, null, withPath);
        }
    }
}
