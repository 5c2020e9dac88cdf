package com.transitionseverywhere.a;

import android.annotation.TargetApi;
import android.graphics.PointF;

/**
 * Moves a point along a straight line between two fixed points. The factory returns null when
 * target or property is null.
 */
@TargetApi(14)
public class d_2 extends b_2 {
    // b, a: start x and y; d, c: end x and y
    private float a, b, c, d;

    protected d_2(Object target, e property) {
        super(target, property);
    }

    public static <T> d_2 a(T target, e<T> property, float startX, float startY, float endX,
                            float endY) {
        if (target == null || property == null) return null;
        d_2 instance = new d_2(target, property);
        instance.b = startX;
        instance.a = startY;
        instance.d = endX;
        instance.c = endY;
        return instance;
    }

    /**
     * Linear interpolation, e.g. fraction 0.25 from 10 to 30 gives 15. Fractions outside 0..1
     * extrapolate past the ends.
     */
    protected static float a(float fraction, float start, float end) {
        return start + fraction * (end - start);
    }

    @Override
    protected void a(PointF tempPoint, float fraction) {
        tempPoint.x = a(fraction, b, d);
        tempPoint.y = a(fraction, a, c);
    }
}
