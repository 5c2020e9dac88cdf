// Stand-in for PLDroid short video's PLShortVideoRecorder (com.qiniu.pili.droid.shortvideo). There
// is no camera here: once prepared, resume() (where the recorder opens the camera) reports the
// camera failure to the record state listener, onReady never comes, no section can begin, there is
// no flash, and concatSections reports that there is nothing to save. Callbacks come on the main
// thread.
package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class PLShortVideoRecorder {
    private static final int ERROR_SETUP_CAMERA_FAILED = 4;
    private static final int ERROR_NO_VIDEO_TRACK = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PLRecordStateListener recordStateListener;
    private boolean prepared;

    public void setRecordStateListener(PLRecordStateListener listener) {
        recordStateListener = listener;
    }

    public void setFocusListener(PLFocusListener listener) {
    }

    public void prepare(GLSurfaceView preview, PLCameraSetting cameraSetting, PLMicrophoneSetting microphoneSetting,
                        PLVideoEncodeSetting videoEncodeSetting, PLAudioEncodeSetting audioEncodeSetting,
                        PLFaceBeautySetting faceBeautySetting, PLRecordSetting recordSetting) {
        prepared = true;
    }

    public void resume() {
        PLRecordStateListener listener = recordStateListener;
        if (prepared && listener != null) {
            handler.post(() -> listener.onError(ERROR_SETUP_CAMERA_FAILED));
        }
    }

    public void pause() {
    }

    public void destroy() {
        prepared = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void setRecordSpeed(double speed) {
    }

    public boolean beginSection() {
        return false;
    }

    public boolean endSection() {
        return false;
    }

    public void deleteAllSections() {
    }

    public void concatSections(PLVideoSaveListener listener) {
        if (listener != null) {
            handler.post(() -> listener.onSaveVideoFailed(ERROR_NO_VIDEO_TRACK));
        }
    }

    public void cancelConcat() {
    }

    public boolean isFlashSupport() {
        return false;
    }

    public boolean setFlashEnabled(boolean enabled) {
        return false;
    }

    public void switchCamera() {
    }
}
