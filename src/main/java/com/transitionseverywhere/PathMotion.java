package com.transitionseverywhere;

import android.graphics.Path;

/**
 * Gives the path a moving point follows from a start point to an end point.
 */
public abstract class PathMotion {
    /**
     * The straight line from start to end.
     */
    public static final PathMotion STRAIGHT_PATH_MOTION = new PathMotion() {
        @Override
        public Path getPath(float startX, float startY, float endX, float endY) {
            Path path = new Path();
            path.moveTo(startX, startY);
            path.lineTo(endX, endY);
            return path;
        }
    };

    public abstract Path getPath(float startX, float startY, float endX, float endY);
}
