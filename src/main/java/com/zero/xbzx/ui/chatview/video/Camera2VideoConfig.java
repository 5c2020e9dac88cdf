package com.zero.xbzx.ui.chatview.video;

import android.util.SparseIntArray;
import android.view.Surface;

public final class Camera2VideoConfig {

    /**
     * Output rotation for each display rotation, for a sensor mounted at 90 degrees.
     */
    public static final SparseIntArray DEFAULT_ORIENTATIONS = new SparseIntArray();

    static {
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_0, 90);
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_90, 0);
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_180, 270);
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    private Camera2VideoConfig() {
    }
}
