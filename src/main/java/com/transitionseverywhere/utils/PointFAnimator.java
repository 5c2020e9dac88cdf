/*
 * Animates a point along the straight line from a start to an end position. ofPointF returns null
 * when target or property is null, and otherwise stores the two endpoints. The base class's update
 * listener then calls applyAnimatedFraction on each frame and passes the resulting point to the
 * property.
 */
package com.transitionseverywhere.utils;

import android.annotation.TargetApi;
import android.graphics.PointF;

@TargetApi(14)
public class PointFAnimator extends BasePointFAnimator {
    // mStartLeft, mStartTop: start x and y; mEndLeft, mEndTop: end x and y
    private float mStartTop, mStartLeft, mEndTop, mEndLeft;

    protected PointFAnimator(Object target, PointFProperty property) {
        super(target, property);
    }

    public static <T> PointFAnimator ofPointF(T target, PointFProperty<T> property, float startX, float startY, float endX,
                            float endY) {
        if (target == null || property == null) return null;
        PointFAnimator instance = new PointFAnimator(target, property);
        instance.mStartLeft = startX;
        instance.mStartTop = startY;
        instance.mEndLeft = endX;
        instance.mEndTop = endY;
        return instance;
    }

    /**
     * Linear blend with no clamping: fraction 0.25, start 10, end 50 gives 10 + 0.25 × 40 = 20. A
     * fraction above 1 extends past the end.
     */
    protected static float interpolate(float fraction, float start, float end) {
        return start + fraction * (end - start);
    }

    @Override
    protected void applyAnimatedFraction(PointF tempPoint, float fraction) {
        tempPoint.x = interpolate(fraction, mStartLeft, mEndLeft);
        tempPoint.y = interpolate(fraction, mStartTop, mEndTop);
    }
}
