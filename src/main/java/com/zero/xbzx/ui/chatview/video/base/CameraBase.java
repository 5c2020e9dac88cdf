/*
 * Chooses a camera id through the system CameraManager and wraps it in a Camera2.
 */
package com.zero.xbzx.ui.chatview.video.base;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public final class CameraBase {

    private CameraBase() {
    }

    /**
     * The back camera, or the first camera when there is no back camera; null when the device has
     * no usable camera.
     */
    public static ICamera getCamera(Activity activity) {
        // A missing camera service yields null, as a device without cameras does.
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length == 0) {
                return null;
            }
            // Starts with the first id and switches to the first back-facing one found. For
            // example, with ids "0" and "1" where only "1" faces back, "1" is chosen.
            String chosen = ids[0];
            for (String id : ids) {
                // LENS_FACING can be absent, so a null value is skipped rather than unboxed.
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    chosen = id;
                    break;
                }
            }
            return new Camera2(manager, chosen);
        } catch (CameraAccessException e) {
            return null;
        }
    }
}
