package com.transitionseverywhere.utils;

import android.annotation.TargetApi;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

/**
 * Moves a point along a Path (below SDK 21, where ObjectAnimator cannot follow one). The factory
 * returns null when target or property is null.
 */
@TargetApi(14)
public class PathAnimatorCompat extends BasePointFAnimator {
    private final PathMeasure mPathMeasure;
    private final float[] mTempPointXY = new float[2];

    private PathAnimatorCompat(Object target, PointFProperty property, Path path) {
        super(target, property);
        mPathMeasure = new PathMeasure(path, false);
    }

    public static <T> PathAnimatorCompat ofPointF(T target, PointFProperty<T> property, Path path) {
        if (target == null || property == null) return null;
        return new PathAnimatorCompat(target, property, path);
    }

    @Override
    protected void applyAnimatedFraction(PointF tempPoint, float fraction) {
        mPathMeasure.getPosTan(fraction * mPathMeasure.getLength(), mTempPointXY, null);
        tempPoint.set(mTempPointXY[0], mTempPointXY[1]);
    }
}
