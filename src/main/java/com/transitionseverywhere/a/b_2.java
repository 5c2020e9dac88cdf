package com.transitionseverywhere.a;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.PointF;

/**
 * Runs from 0 to 1 and on every frame sets the property of the target to the point the subclass
 * computes for the animated fraction.
 */
@TargetApi(14)
public abstract class b_2 extends ValueAnimator {
    private final PointF point = new PointF();

    @SuppressWarnings("unchecked")
    protected b_2(Object target, e property) {
        setFloatValues(0f, 1f);
        addUpdateListener(animation -> {
            a(point, animation.getAnimatedFraction());
            property.set(target, point);
        });
    }

    protected abstract void a(PointF tempPoint, float fraction);
}
