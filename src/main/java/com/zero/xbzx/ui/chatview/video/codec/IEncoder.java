package com.zero.xbzx.ui.chatview.video.codec;

import android.view.Surface;

import com.zero.xbzx.ui.chatview.video.saver.MediaMuxerProxy;

import java.io.IOException;

/**
 * One track encoder feeding a MediaMuxerProxy.
 */
public interface IEncoder {

    /**
     * Lets an encoder tell the recorder that its track was added (the muxer may start once every
     * track has), or that its stream ended.
     */
    interface Callback {
        void muxerStart();

        void muxerStop();
    }

    /**
     * Configures the codec; returns its input surface, or null for buffer input.
     */
    Surface prepare() throws IOException;

    void start();

    void stop();

    void release();

    /**
     * Drains encoded output into the muxer; returns the track index, or -1 before it is added.
     */
    int drawEncoder(MediaMuxerProxy muxer, boolean isStarted, long prfts, Callback callback);

    long getPresentationTimeUs();
}
