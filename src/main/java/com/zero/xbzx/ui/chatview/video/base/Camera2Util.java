package com.zero.xbzx.ui.chatview.video.base;

import android.util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Camera2Util {

    private Camera2Util() {
    }

    /**
     * The first 4:3 size at most 1080 pixels wide, or the last size when there is none.
     */
    public static Size chooseVideoSize(Size[] choices) {
        for (Size size : choices) {
            if (size.getWidth() == size.getHeight() * 4 / 3 && size.getWidth() <= 1080) {
                return size;
            }
        }
        return choices[choices.length - 1];
    }

    /**
     * The smallest size with the aspect ratio that is at least width x height, or the first
     * choice when none is big enough.
     */
    public static Size chooseOptimalSize(Size[] choices, int width, int height, Size aspectRatio) {
        List<Size> bigEnough = new ArrayList<>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        for (Size option : choices) {
            if (option.getHeight() == option.getWidth() * h / w
                    && option.getWidth() >= width && option.getHeight() >= height) {
                bigEnough.add(option);
            }
        }
        if (bigEnough.isEmpty()) {
            return choices[0];
        }
        return Collections.min(bigEnough, new Comparator<Size>() {
            @Override
            public int compare(Size lhs, Size rhs) {
                return Long.signum((long) lhs.getWidth() * lhs.getHeight()
                        - (long) rhs.getWidth() * rhs.getHeight());
            }
        });
    }
}
