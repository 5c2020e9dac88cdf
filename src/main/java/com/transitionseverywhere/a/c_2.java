package com.transitionseverywhere.a;

import android.annotation.TargetApi;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

/**
 * Moves a point along a Path (below SDK 21, where ObjectAnimator cannot follow one). The factory
 * returns null when target or property is null.
 */
@TargetApi(14)
public class c_2 extends b_2 {
    private final PathMeasure a;
    private final float[] b = new float[2];

    private c_2(Object target, e property, Path path) {
        super(target, property);
        a = new PathMeasure(path, false);
    }

    public static <T> c_2 a(T target, e<T> property, Path path) {
        if (target == null || property == null) return null;
        return new c_2(target, property, path);
    }

    @Override
    protected void a(PointF tempPoint, float fraction) {
        a.getPosTan(fraction * a.getLength(), b, null);
        tempPoint.set(b[0], b[1]);
    }
}
