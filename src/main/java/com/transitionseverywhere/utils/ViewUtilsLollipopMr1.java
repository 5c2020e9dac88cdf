package com.transitionseverywhere.utils;

import android.annotation.TargetApi;
import android.view.View;

/**
 * SDK 22: bounds are set through the platform's setLeftTopRightBottom instead of setFrame.
 */
@TargetApi(22)
class ViewUtilsLollipopMr1 extends ViewUtilsLollipop {
    @Override
    public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }
}
