package com.transitionseverywhere.utils;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.PointF;

/**
 * Runs from 0 to 1 and on every frame sets the property of the target to the point the subclass
 * computes for the animated fraction.
 */
@TargetApi(14)
public abstract class BasePointFAnimator extends ValueAnimator {
    private final PointF point = new PointF();

    @SuppressWarnings("unchecked")
    protected BasePointFAnimator(Object target, PointFProperty property) {
        setFloatValues(0f, 1f);
        addUpdateListener(animation -> {
            applyAnimatedFraction(point, animation.getAnimatedFraction());
            property.set(target, point);
        });
    }

    protected abstract void applyAnimatedFraction(PointF tempPoint, float fraction);
}
