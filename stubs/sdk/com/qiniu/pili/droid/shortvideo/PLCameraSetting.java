// Stand-in for PLDroid short video's PLCameraSetting (com.qiniu.pili.droid.shortvideo). There is no
// camera here: hasCameraFacing is false for every facing, and the preview settings have no camera
// to apply to.
package com.qiniu.pili.droid.shortvideo;

public class PLCameraSetting {

    public enum CAMERA_FACING_ID {
        CAMERA_FACING_BACK, CAMERA_FACING_FRONT, CAMERA_FACING_3RD
    }

    public enum CAMERA_PREVIEW_SIZE_RATIO {
        RATIO_4_3, RATIO_16_9
    }

    public enum CAMERA_PREVIEW_SIZE_LEVEL {
        PREVIEW_SIZE_LEVEL_120P, PREVIEW_SIZE_LEVEL_240P, PREVIEW_SIZE_LEVEL_360P, PREVIEW_SIZE_LEVEL_480P,
        PREVIEW_SIZE_LEVEL_720P, PREVIEW_SIZE_LEVEL_960P, PREVIEW_SIZE_LEVEL_1080P, PREVIEW_SIZE_LEVEL_1200P
    }

    public static boolean hasCameraFacing(CAMERA_FACING_ID facingId) {
        return false;
    }

    public PLCameraSetting setCameraId(CAMERA_FACING_ID facingId) {
        return this;
    }

    public PLCameraSetting setCameraPreviewSizeRatio(CAMERA_PREVIEW_SIZE_RATIO ratio) {
        return this;
    }

    public PLCameraSetting setCameraPreviewSizeLevel(CAMERA_PREVIEW_SIZE_LEVEL level) {
        return this;
    }
}
