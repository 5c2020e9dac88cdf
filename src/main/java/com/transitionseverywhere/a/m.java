package com.transitionseverywhere.a;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.view.View;

/**
 * SDK 21: transition names and matrix transforms come from the platform View.
 */
@TargetApi(21)
class m extends l.e {
    @Override
    public String b(View view) {
        return view.getTransitionName();
    }

    @Override
    public void a(View view, Matrix matrix) {
        view.transformMatrixToGlobal(matrix);
    }

    @Override
    public void b(View view, Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }
}
