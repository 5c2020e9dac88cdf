/*
 * Implements VideoRecord on the shared Camera2VideoModel for the TextureView set by prepare.
 * onResume opens the camera at once when the view's surface exists; otherwise it installs a
 * listener that opens the camera when the surface appears. onPause closes the camera and its
 * background thread. start begins recording and posts a main-thread task that reports progress
 * once a second and stops at the time limit; stop ends recording and reports the file path.
 */
package com.zero.xbzx.ui.chatview.video.model;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.zero.xbzx.ui.chatview.video.VideoRecord;

public class VideoRecordImpl implements VideoRecord {

    private TextureView textureView;

    /**
     * The singleton, so every instance drives the same camera state.
     */
    private Camera2VideoModel videoModel = Camera2VideoModel.getInstance();

    private Callback callback;

    /**
     * Main-looper handler, so progress callbacks and the automatic stop run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public VideoRecordImpl(Callback callback) {
        this.callback = callback;
    }

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The background thread starts first so session callbacks have a handler, then the
            // camera opens, then onReady is reported.
            videoModel.startBackgroundThread();
            videoModel.openCamera(textureView, textureView.getWidth(),
                    textureView.getHeight());
            if (callback != null) {
                callback.onReady();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    @Override
    public void prepare(TextureView textureView) {
        this.textureView = textureView;
    }


    @Override
    public void start(String savePath) {
        // Does nothing while already recording, so a second start does not begin a new file.
        if (!isRecording()) {
            videoModel.startRecord(textureView.getSurfaceTexture(), savePath);
            // The first tick runs on the next main-loop pass, when isRecording is already true;
            // the ticks end as soon as it turns false.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (videoModel.isRecording()) {
                        if (callback != null) {
                            // Progress is getRecordTime divided by 1000; once that reaches 300,000
                            // the task stops recording and does not reschedule. The limit check is
                            // inside the callback check, so without a callback only the
                            // rescheduling runs.
                            long time = videoModel.getRecordTime() / 1000;
                            callback.onProgress(time);
                            if (time >= 5 * 60 * 1000) {  //录制时长达到上限后自动停止
                                stop();
                                return;
                            }
                        }
                        handler.postDelayed(this, 1000);
                    }
                }
            });
        }
    }

    @Override
    public void restart(String savePath) {
        // Reopens the camera and starts a new recording straight away, in the same order as
        // onResume.
        videoModel.startBackgroundThread();
        videoModel.openCamera(textureView, textureView.getWidth(),
                textureView.getHeight());
        if (callback != null) {
            callback.onReady();
        }
        start(savePath);
    }

    @Override
    public void stop() {
        if (isRecording()) {
            videoModel.stopRecord(textureView.getSurfaceTexture());
            // stopRecord has already cached the path in the model, so it is still available here.
            callback.onSuccess(videoModel.getVideoFilePath());
        }
    }

    @Override
    public boolean isRecording() {
        return videoModel.isRecording();
    }

    @Override
    public void onResume() {
        // Does nothing until prepare supplies a view.
        if (textureView == null) {
            return;
        }
        // textureView is ready and available
        if (textureView.isAvailable()) {
            videoModel.startBackgroundThread();
            videoModel.openCamera(textureView, textureView.getWidth(),
                    textureView.getHeight());
            if (callback != null) {
                callback.onReady();
            }
        } else {
            // notAvailable is reported, and opening waits for onSurfaceTextureAvailable.
            if (callback != null) {
                callback.notAvailable();
            }
            // configure surface texture listener
            textureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        // The camera and session are closed before the background thread quits.
        videoModel.closeCamera();
        videoModel.stopBackgroundThread();

    }

    @Override
    public void onDestroy() {

    }
}
