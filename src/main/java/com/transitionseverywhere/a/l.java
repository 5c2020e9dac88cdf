package com.transitionseverywhere.a;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.transitionseverywhere.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Facade for View calls. The implementation is picked once by SDK level, highest first.
 */
@TargetApi(14)
public class l {
    /**
     * Within this class, names such as d_2 and e mean the nested classes below, not the package's
     * top-level classes.
     */
    private static a_2 a;

    static {
        if (Build.VERSION.SDK_INT >= 22) {
            a = new n();
        } else if (Build.VERSION.SDK_INT >= 21) {
            a = new m();
        } else if (Build.VERSION.SDK_INT >= 19) {
            a = new e();
        } else if (Build.VERSION.SDK_INT >= 18) {
            a = new d_2();
        } else if (Build.VERSION.SDK_INT >= 17) {
            a = new c_2();
        } else if (Build.VERSION.SDK_INT >= 16) {
            a = new b_2();
        } else {
            a = new a_2();
        }
    }

    public static boolean a(View view, boolean defValue) {
        return a.a(view, defValue);
    }

    public static void a(View view, Rect rect) {
        a.a(view, rect);
    }

    public static Rect a(View view) {
        return a.a(view);
    }

    public static String b(View view) {
        return a.b(view);
    }

    public static void a(View view, Matrix matrix) {
        a.a(view, matrix);
    }

    public static void b(View view, Matrix matrix) {
        a.b(view, matrix);
    }

    public static Object c(View view) {
        return a.c(view);
    }

    public static boolean d(View view) {
        return a.d(view);
    }

    public static void b(View view, boolean hasTransientState) {
        a.b(view, hasTransientState);
    }

    public static void a(View view, int visibility) {
        a.a(view, visibility);
    }

    public static void a(View view, int left, int top, int right, int bottom) {
        // A null view is dropped here. The other methods pass it on unchanged.
        if (view != null) {
            a.a(view, left, top, right, bottom);
        }
    }

    public static void a(View view, ViewGroup.LayoutParams params) {
        a.a(view, params);
    }

    static class a_2 {
        private static final Field a = g.a(View.class, "mViewFlags");
        private static final Field b = g.a(View.class, "mLayoutParams");
        private static final Method c = g.b(View.class, "setFrame", int.class, int.class, int.class, int.class);

        public boolean a(View view, boolean defValue) {
            return defValue;
        }

        public void a(View view, Rect rect) {}

        public Rect a(View view) {
            return null;
        }

        /**
         * The name is kept as a view tag under R.id.transitionName. The cast throws
         * ClassCastException unless the tag is a String or null.
         */
        public String b(View view) {
            return (String) view.getTag(R.id.transitionName);
        }

        public void a(View view, Matrix matrix) {}

        public void b(View view, Matrix matrix) {}

        public Object c(View view) {
            return null;
        }

        public boolean d(View view) {
            return false;
        }

        public void b(View view, boolean hasTransientState) {}

        public void a(View view, int visibility) {
            // Example: flags 0x15 and visibility 8 give 8 | (0x15 & ~0xc) = 0x19.
            int viewFlags = (int) g.a(view, 0, a);
            // 0xc is the visibility mask: keep the other flags and add the given visibility
            viewFlags = visibility | (viewFlags & ~0xc);
            g.a(view, a, viewFlags);
        }

        public void a(View view, int left, int top, int right, int bottom) {
            g.a(view, null, c, left, top, right, bottom);
        }

        public void a(View view, ViewGroup.LayoutParams params) {
            g.a(view, b, params);
        }
    }

    @TargetApi(16)
    static class b_2 extends a_2 {
        @Override
        public void b(View view, boolean hasTransientState) {
            view.setHasTransientState(hasTransientState);
        }

        @Override
        public boolean d(View view) {
            return view.hasTransientState();
        }
    }

    /**
     * Adds nothing, so SDK 17 behaves exactly like SDK 16.
     */
    @TargetApi(17)
    static class c_2 extends b_2 {
    }

    /**
     * Clip bounds and window id come from the platform from SDK 18. Below that, setting does
     * nothing and both reads return null.
     */
    @TargetApi(18)
    static class d_2 extends c_2 {
        @Override
        public void a(View view, Rect rect) {
            view.setClipBounds(rect);
        }

        @Override
        public Rect a(View view) {
            return view.getClipBounds();
        }

        @Override
        public Object c(View view) {
            return view.getWindowId();
        }
    }

    @TargetApi(19)
    static class e extends d_2 {
        /**
         * From SDK 19 the real laid-out state is returned and defaultValue is ignored. Below that
         * the caller's default comes back.
         */
        @Override
        public boolean a(View view, boolean defaultValue) {
            return view.isLaidOut();
        }
    }
}
