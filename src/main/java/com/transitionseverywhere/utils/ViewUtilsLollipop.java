/*
 * Overrides three ViewUtils operations for SDK 21, calling the View methods directly in place of
 * the tag lookup or the no-op versions used below. Everything else is inherited from the SDK 19
 * class.
 */
package com.transitionseverywhere.utils;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.view.View;

/**
 * SDK 21: transition names and matrix transforms come from the platform View.
 */
@TargetApi(21)
class ViewUtilsLollipop extends ViewUtils.ViewUtilsKitKat {
    @Override
    public String getTransitionName(View view) {
        return view.getTransitionName();
    }

    @Override
    public void transformMatrixToGlobal(View view, Matrix matrix) {
        view.transformMatrixToGlobal(matrix);
    }

    @Override
    public void transformMatrixToLocal(View view, Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }
}
