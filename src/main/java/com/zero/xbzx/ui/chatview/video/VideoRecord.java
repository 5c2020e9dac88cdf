package com.zero.xbzx.ui.chatview.video;

import android.view.TextureView;

/**
 * A camera video recorder previewing on a TextureView.
 */
public interface VideoRecord {

    interface Callback {
        /** The camera is opening on the preview. */
        void onReady();

        /** Recorded time in milliseconds, about once a second. */
        void onProgress(long time);

        /** Recording stopped; the file is at path. */
        void onSuccess(String path);

        /** The preview surface is not ready yet; onReady follows once it is. */
        void notAvailable();
    }

    void prepare(TextureView textureView);

    void start(String savePath);

    void restart(String savePath);

    void stop();

    boolean isRecording();

    void onResume();

    void onPause();

    void onDestroy();
}
