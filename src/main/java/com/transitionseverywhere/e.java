package com.transitionseverywhere;

import android.graphics.Path;

/**
 * Gives the path a moving point follows from a start point to an end point.
 */
public abstract class e {
    /**
     * The straight line from start to end.
     */
    public static final e a = new e() {
        @Override
        public Path a(float startX, float startY, float endX, float endY) {
            Path path = new Path();
            path.moveTo(startX, startY);
            path.lineTo(endX, endY);
            return path;
        }
    };

    public abstract Path a(float startX, float startY, float endX, float endY);
}
