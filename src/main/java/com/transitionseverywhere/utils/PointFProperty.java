package com.transitionseverywhere.utils;

import android.graphics.PointF;
import android.util.Property;

/**
 * A settable PointF property of T, driven by the point animators. Subclasses implement set.
 */
public abstract class PointFProperty<T> extends Property<T, PointF> {

    public PointFProperty() {
        super(PointF.class, null);
    }

    /**
     * Write-only: the animators never read the current point.
     */
    @Override
    public PointF get(T object) {
        return null;
    }
}
