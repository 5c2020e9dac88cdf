/*
 * Keeps one process-wide camera2 setup for video capture. It opens the device, shows a preview on
 * a SurfaceTexture and, while recording, adds a StreamRecorder's encoder Surface to the same
 * capture session. openCamera chooses the sizes and opens the device, and the device callback's
 * createPreviewSession then starts the preview. startRecord swaps the preview session for a record
 * session and runs the recorder on its own thread, and stopRecord stops the recorder and returns
 * to preview. The session, its request builder, the recorder and isRecording are shared with the
 * session callbacks, which run on the HandlerThread that startBackgroundThread creates.
 */
package com.zero.xbzx.ui.chatview.video.model;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Toast;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.ui.UIToast;
import com.zero.xbzx.ui.chatview.video.Camera2VideoConfig;
import com.zero.xbzx.ui.chatview.video.base.Camera2Util;
import com.zero.xbzx.ui.chatview.video.base.CameraBase;
import com.zero.xbzx.ui.chatview.video.base.ICamera;
import com.zero.xbzx.ui.chatview.video.saver.StreamRecorder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 视频录制相机类
 */
public class Camera2VideoModel {

    /**
     * Chosen in openCamera; startPreview and startRecordingVideo do nothing while it is null.
     */
    private Size mPreviewSize;

    /**
     * Null when idle; the session callbacks compare against it to detect a recording that was
     * stopped or replaced meanwhile.
     */
    private StreamRecorder videoRecorder;

    /**
     * Set true by startRecord before any session exists, so isRecording reports true at once; the
     * failure paths set it back to false.
     */
    private boolean isRecording = false;

    private boolean isStarted = false;

    /**
     * Path of the last recording; cleared when a new recording starts and filled lazily by
     * getVideoFilePath.
     */
    private String videoFilePath;

    private HandlerThread mBackgroundThread;

    private Handler mBackgroundHandler;

    private ICamera mCamera;

    private CameraCaptureSession mPreviewSession;

    /**
     * Sensor rotation in degrees, read in openCamera and used by getOrientation.
     */
    private int mSensorOrientation;

    /**
     * This is the request of the current session, preview or recording. It stays null until the first preview starts, so
     * setFlashEnabled does nothing before then.
     */
    CaptureRequest.Builder mCaptureRequest;

    private Camera2VideoModel() {

    }

    /**
     * The holder class is loaded on the first call, and JVM class initialization creates the
     * single instance exactly once.
     */
    public static Camera2VideoModel getInstance() {
        return LazyHolder.instance;
    }

    public void openCamera(final TextureView textureView, int width, int height) {
        // The camera is tied to the top activity; if there is none, or it is finishing, nothing is
        // opened.
        final Activity cameraActivity = ActivityStack.getInstance().getTopActivity();
        if (cameraActivity == null || cameraActivity.isFinishing()) {
            return;
        }

        mCamera = CameraBase.getCamera(cameraActivity);
        // Once the device opens, createPreviewSession starts the preview on the view's current
        // SurfaceTexture; closeActivity is ignored.
        mCamera.setDeviceStateCallback(new ICamera.DeviceCallback() {
            @Override
            public void closeActivity() {
            }

            @Override
            public void createPreviewSession() {
                startPreview(textureView.getSurfaceTexture());
            }
        });

        StreamConfigurationMap streamConfigurationMap = mCamera.getStreamConfig();
        //可以拿到相机设置各种状态
        CameraCharacteristics characteristics = mCamera.getCharacteristics();

        Logger.debug("CameraFactory", "tryAcquire");
        // ICamera's tryLock is called before the device opens; closeCamera later calls lock and
        // then release on the same object.
        mCamera.tryLock();

        mSensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // The video size comes from sizes usable by MediaCodec; the preview size is picked from
        // SurfaceTexture sizes against the view size and that video size.
        Size stdVideoSize = Camera2Util.chooseVideoSize(streamConfigurationMap.getOutputSizes(MediaCodec.class));
        mPreviewSize = Camera2Util.chooseOptimalSize(streamConfigurationMap.getOutputSizes(SurfaceTexture.class),
                width, height, stdVideoSize);

        try {
            // With a null handler, device state callbacks run on the calling thread's looper.
            mCamera.getManager().openCamera(mCamera.getCameraId(), mCamera.getDeviceStateCallback(), null);
        } catch (CameraAccessException | SecurityException e) {
            // On an access or permission failure, the user is told and the activity finishes.
            UIToast.show("相机不可用");
            cameraActivity.finish();
            e.printStackTrace();
        }
    }

    public void closeCamera() {
        // The order is lock, close session, close device, then stop any recorder; the finally
        // block releases and drops the camera even if lock is interrupted.
        try {
            if (mCamera != null) {
                mCamera.lock();
                closePreviewSession();
                mCamera.closeDevice();

                if (videoRecorder != null) {
                    videoRecorder.stop();
                    videoRecorder = null;
                }
            }
        } catch (InterruptedException e) {
            e.fillInStackTrace();
        } finally {
            if (mCamera != null) {
                mCamera.release();
            }
            mCamera = null;
        }
    }

    public Size getPreviewSize() {
        return mPreviewSize;
    }

    private void startPreview(SurfaceTexture texture) {
        // Returns quietly if the camera, device, texture or preview size is missing, so an early
        // surface callback cannot start a preview.
        if (null == mCamera || null == mCamera.getDevice() || texture == null || mPreviewSize == null) {
            return;
        }

        try {
            // Any previous session is closed first; only one session is kept in mPreviewSession.
            closePreviewSession();
            // The texture's buffers take the chosen preview size, not the view size.
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            // Kept in mCaptureRequest so setFlashEnabled can change it and reissue it.
            mCaptureRequest = mCamera.getDevice().createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            Surface previewSurface = new Surface(texture);
            mCaptureRequest.addTarget(previewSurface);

            mCamera.getDevice().createCaptureSession(Arrays.asList(previewSurface),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            mPreviewSession = session;
                            updatePreview(mCaptureRequest);
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                        }
                    }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void updatePreview(CaptureRequest.Builder builder) {
        if (null == mCamera.getDevice()) {
            return;
        }

        try {
            // 设置预览模式为自动
            builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            // 设置预览方向
            builder.set(CaptureRequest.JPEG_ORIENTATION, getOrientation(Surface.ROTATION_0));
            // The repeating request keeps frames flowing to every target until the session closes
            // or the request is replaced.
            mPreviewSession.setRepeatingRequest(builder.build(), null, mBackgroundHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adding 270 equals subtracting 90 modulo 360; if the mapping gives 0 and the sensor is at 90,
     * the result is (0 + 90 + 270) % 360 = 0.
     */
    private int getOrientation(int rotation) {
        // combine the rotation mapping with the sensor orientation
        return (Camera2VideoConfig.DEFAULT_ORIENTATIONS.get(rotation) + mSensorOrientation + 270) % 360;
    }

    private void closePreviewSession() {
        if (mPreviewSession != null) {
            mPreviewSession.close();
            mPreviewSession = null;
        }
    }

    public String getVideoFilePath() {
        // Reads the recorder's path once after a new recording starts; stopRecordingVideo stores
        // it before the recorder is dropped.
        if (videoFilePath == null && videoRecorder != null) {
            videoFilePath = videoRecorder.getFilePath();
        }
        return videoFilePath;
    }

    private void startRecordingVideo(final SurfaceTexture texture, String path) {
        if (mCamera == null || mCamera.getDevice() == null || texture == null || mPreviewSize == null) {
            isRecording = false;
            return;
        }

        // Cleared so that getVideoFilePath reads the new recorder's path, not the previous file's.
        videoFilePath = null;

        try {
            closePreviewSession();

            StreamConfigurationMap videoSizes = mCamera.getStreamConfig();
            Size[] sizes = videoSizes.getOutputSizes(MediaCodec.class);
            // 640x480 is kept if no MediaCodec size fits; otherwise the first size in the returned
            // order that is at most 640 wide and 480 high wins, which need not be the largest such
            // size.
            int w = 640;
            int h = 480;

            for (Size size : sizes) {
                Logger.debugObjects("zft", "xxx w:", size.getWidth(), " h:", size.getHeight());
                if (size.getWidth() <= 640 && size.getHeight() <= 480) {
                    w = size.getWidth();
                    h = size.getHeight();
                    break;
                }
            }

            Logger.debugObjects("zft", "target w:", w, " h:", h);

            // Bit rate is w*h*2, so 640x480 gives 614,400.
            videoRecorder = new StreamRecorder(w, h,
                    w * h * 2, 3, path);

            // The preview keeps the preview size while the recorder encodes at w×h.
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            final CaptureRequest.Builder builder = mCamera.getDevice().createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            List<Surface> surfaces = new ArrayList<>();

            Surface previewSurface = new Surface(texture);
            surfaces.add(previewSurface);
            builder.addTarget(previewSurface);

            // The recorder must be prepared before the session is created, because its encoder
            // Surface is one of the session's outputs.
            Surface mediaSurface = videoRecorder.prepare();
            if (mediaSurface != null) {
                surfaces.add(mediaSurface);
                builder.addTarget(mediaSurface);
            } else {
                // Without an encoder Surface, no record session is created.
                return;
            }


            // Captured so the callback can tell whether this recording is still the current one
            // when the session becomes ready.
            final StreamRecorder recorder = videoRecorder;
            mCamera.getDevice().createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // If a stop or another start replaced the recorder while the session was being
                    // configured, this stale session is closed unused.
                    if (videoRecorder != recorder) {
                        session.close();
                        return;
                    }
                    mPreviewSession = session;
                    mCaptureRequest = builder;
                    updatePreview(builder);
                    // Recording begins only now; the recorder runs on its own thread while the
                    // preview Surface keeps showing frames.
                    isRecording = true;
                    new Thread(recorder).start();
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    Toast.makeText(AppInstance.getInstance().getContext(), "Failed", Toast.LENGTH_SHORT).show();
                    // Cleans up only if this recorder is still current, then restores the preview
                    // on the same texture.
                    if (videoRecorder == recorder) {
                        isRecording = false;
                        recorder.stop();
                        videoRecorder = null;
                        startPreview(texture);
                    }
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException | IOException e) {
            e.printStackTrace();
            // Same cleanup as a failed configuration: stop and drop the recorder, then go back to
            // preview.
            isRecording = false;
            if (videoRecorder != null) {
                videoRecorder.stop();
                videoRecorder = null;
            }
            startPreview(texture);
        }
    }

    /**
     * Expects a recorder created by startRecordingVideo; the path is read before stop so it
     * survives the recorder being dropped.
     */
    private void stopRecordingVideo(SurfaceTexture texture) {
        // Stop recording
        isRecording = false;
        videoFilePath = videoRecorder.getFilePath();
        videoRecorder.stop();
        // Stopped once only: closeCamera would signal the end of stream again.
        videoRecorder = null;
        Logger.debug("CameraFactory", "Video saved: " + videoFilePath);
        // Restart preview
        startPreview(texture);
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void startRecord(SurfaceTexture texture, String path) {
        // Set before the session is configured, so callers polling isRecording see the recording
        // at once.
        isRecording = true;
        startRecordingVideo(texture, path);
    }

    public void stopRecord(SurfaceTexture texture) {
        isRecording = false;
        stopRecordingVideo(texture);
    }

    public void startBackgroundThread() {
        // The capture-session callbacks and repeating requests post to this thread's handler.
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    public void stopBackgroundThread() {
        try {
            // quitSafely lets queued messages run first, and join waits for the thread to end
            // before the handler is dropped.
            mBackgroundThread.quitSafely();
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getRecordTime() {
        // Returns 0 when no recorder exists, including after a stop.
        return videoRecorder == null ? 0 : videoRecorder.getRecordTime();
    }

    /**
     * 视频是否开启闪光灯
     */
    public void setFlashEnabled(final boolean isEnabled) {
        if (null == mCaptureRequest) {
            return;
        }

        // The flag is stored in the current builder and reissued as the repeating request; a new
        // preview or recording builds a fresh request, so the torch setting does not carry over.
        mCaptureRequest.set(CaptureRequest.FLASH_MODE, isEnabled ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        try {
            mPreviewSession.setRepeatingRequest(mCaptureRequest.build(), null, mBackgroundHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class LazyHolder {
        private static Camera2VideoModel instance = new Camera2VideoModel();
    }
}
