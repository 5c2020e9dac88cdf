/*
 * Gives one static entry point for View features that differ by SDK level. At class load, one
 * implementation matching the running SDK is picked, and every static method forwards to it.
 * BaseViewUtils holds the fallbacks: fixed defaults, no-ops, a tag lookup, or reflection on hidden
 * View members. Each subclass overrides only what its level offers through the public View API and
 * inherits the rest.
 */
package com.transitionseverywhere.utils;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.transitionseverywhere.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@TargetApi(14)
public class ViewUtils {
    /**
     * Set once in the static block and never reassigned, so every call goes through the same
     * instance.
     */
    private static BaseViewUtils IMPL;

    static {
        // The checks run from the highest level down, so the first match wins. For example, SDK 20
        // fails the checks for 22 and 21 and gets ViewUtilsKitKat.
        if (Build.VERSION.SDK_INT >= 22) {
            IMPL = new ViewUtilsLollipopMr1();
        } else if (Build.VERSION.SDK_INT >= 21) {
            IMPL = new ViewUtilsLollipop();
        } else if (Build.VERSION.SDK_INT >= 19) {
            IMPL = new ViewUtilsKitKat();
        } else if (Build.VERSION.SDK_INT >= 18) {
            IMPL = new ViewUtilsJellyBeanMR2();
        } else if (Build.VERSION.SDK_INT >= 17) {
            IMPL = new ViewUtilsJellyBeanMR1();
        } else if (Build.VERSION.SDK_INT >= 16) {
            IMPL = new ViewUtilsJellyBean();
        } else {
            IMPL = new BaseViewUtils();
        }
    }

    public static boolean isLaidOut(View view, boolean defValue) {
        return IMPL.isLaidOut(view, defValue);
    }

    public static void setClipBounds(View view, Rect rect) {
        IMPL.setClipBounds(view, rect);
    }

    public static Rect getClipBounds(View view) {
        return IMPL.getClipBounds(view);
    }

    public static String getTransitionName(View view) {
        return IMPL.getTransitionName(view);
    }

    public static void transformMatrixToGlobal(View view, Matrix matrix) {
        IMPL.transformMatrixToGlobal(view, matrix);
    }

    public static void transformMatrixToLocal(View view, Matrix matrix) {
        IMPL.transformMatrixToLocal(view, matrix);
    }

    public static Object getWindowId(View view) {
        return IMPL.getWindowId(view);
    }

    public static boolean hasTransientState(View view) {
        return IMPL.hasTransientState(view);
    }

    public static void setHasTransientState(View view, boolean hasTransientState) {
        IMPL.setHasTransientState(view, hasTransientState);
    }

    public static void setTransitionVisibility(View view, int visibility) {
        IMPL.setTransitionVisibility(view, visibility);
    }

    public static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        // Only this wrapper skips a null view; the other wrappers pass the view straight to the
        // implementation.
        if (view != null) {
            IMPL.setLeftTopRightBottom(view, left, top, right, bottom);
        }
    }

    public static void setLayoutParamsSilently(View view, ViewGroup.LayoutParams params) {
        IMPL.setLayoutParamsSilently(view, params);
    }

    static class BaseViewUtils {
        /**
         * Looked up once. When a hidden member is absent, the value is null, and the
         * ReflectionUtils helpers then return the default or do nothing.
         */
        private static final Field FIELD_VIEW_FLAGS = ReflectionUtils.getPrivateField(View.class, "mViewFlags");
        private static final Field FIELD_LAYOUT_PARAMS = ReflectionUtils.getPrivateField(View.class, "mLayoutParams");
        private static final Method METHOD_SET_FRAME = ReflectionUtils.getPrivateMethod(View.class, "setFrame", int.class, int.class, int.class, int.class);

        /**
         * Below SDK 19 there is no platform query, so the caller's default is returned.
         */
        public boolean isLaidOut(View view, boolean defValue) {
            return defValue;
        }

        public void setClipBounds(View view, Rect rect) {}

        public Rect getClipBounds(View view) {
            return null;
        }

        public String getTransitionName(View view) {
            // Reads the name stored as a tag under R.id.transitionName. The tag must hold a String
            // or null, or the cast throws.
            return (String) view.getTag(R.id.transitionName);
        }

        public void transformMatrixToGlobal(View view, Matrix matrix) {}

        public void transformMatrixToLocal(View view, Matrix matrix) {}

        public Object getWindowId(View view) {
            return null;
        }

        public boolean hasTransientState(View view) {
            return false;
        }

        public void setHasTransientState(View view, boolean hasTransientState) {}

        /**
         * Writes the flags field directly and does not call setVisibility. If the field is
         * missing, the default 0 is read and the write does nothing.
         */
        public void setTransitionVisibility(View view, int visibility) {
            int viewFlags = (int) ReflectionUtils.getFieldValue(view, 0, FIELD_VIEW_FLAGS);
            // 0xc is the visibility mask: keep the other flags and add the given visibility
            viewFlags = visibility | (viewFlags & ~0xc);
            ReflectionUtils.setFieldValue(view, FIELD_VIEW_FLAGS, viewFlags);
        }

        public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
            // Calls the hidden setFrame; its result and any failure are ignored.
            ReflectionUtils.invoke(view, null, METHOD_SET_FRAME, left, top, right, bottom);
        }

        public void setLayoutParamsSilently(View view, ViewGroup.LayoutParams params) {
            // Sets the field directly rather than calling setLayoutParams, so this call requests
            // no new layout.
            ReflectionUtils.setFieldValue(view, FIELD_LAYOUT_PARAMS, params);
        }
    }

    /**
     * From SDK 16, transient state uses the public View methods instead of returning false and
     * doing nothing.
     */
    @TargetApi(16)
    static class ViewUtilsJellyBean extends BaseViewUtils {
        @Override
        public void setHasTransientState(View view, boolean hasTransientState) {
            view.setHasTransientState(hasTransientState);
        }

        @Override
        public boolean hasTransientState(View view) {
            return view.hasTransientState();
        }
    }

    /**
     * Adds nothing; it keeps one class per SDK level in the chain.
     */
    @TargetApi(17)
    static class ViewUtilsJellyBeanMR1 extends ViewUtilsJellyBean {
    }

    /**
     * From SDK 18, clip bounds and the window id come from the View itself. The window id is
     * returned as Object.
     */
    @TargetApi(18)
    static class ViewUtilsJellyBeanMR2 extends ViewUtilsJellyBeanMR1 {
        @Override
        public void setClipBounds(View view, Rect rect) {
            view.setClipBounds(rect);
        }

        @Override
        public Rect getClipBounds(View view) {
            return view.getClipBounds();
        }

        @Override
        public Object getWindowId(View view) {
            return view.getWindowId();
        }
    }

    /**
     * From SDK 19, the view reports whether it is laid out, and defaultValue is ignored.
     */
    @TargetApi(19)
    static class ViewUtilsKitKat extends ViewUtilsJellyBeanMR2 {
        @Override
        public boolean isLaidOut(View view, boolean defaultValue) {
            return view.isLaidOut();
        }
    }
}
