/*
 * Wraps a MediaMuxer so that paused stretches are cut out of the output timeline. start() resets
 * all timing state and starts the muxer. writeSampleData() drops samples until the first one past
 * the start threshold arrives. After that it shifts each timestamp back by the total paused time
 * and tracks the elapsed duration. pause() and resume() use the same lock as writeSampleData(), so
 * a pause state change never overlaps a sample write. stop() must come before release(), which
 * throws while running.
 */
package com.zero.xbzx.ui.chatview.video.saver;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaMuxerProxy {
    private MediaMuxer muxer;

    private boolean isRunning = false;
    private boolean isPaused = false;

    /**
     * Sum of all finished pauses in microseconds, measured on the System.nanoTime clock and
     * subtracted from every later sample timestamp.
     */
    private long pausedTimeUs = 0;
    private long pauseStartTime = 0;
    private long recordStartTime = 0;
    private long recordDuration = 0;


    public MediaMuxerProxy(@NonNull String path, int format) throws IOException {
        muxer = new MediaMuxer(path, format);
    }

    public void start() throws IllegalStateException {
        isRunning = true;
        isPaused = false;

        pauseStartTime = 0;
        pausedTimeUs = 0;
        recordDuration = 0;
        recordStartTime = 0;

        muxer.start();
    }

    public int addTrack(@NonNull MediaFormat format) throws IllegalArgumentException, IllegalStateException {
        return this.muxer.addTrack(format);
    }

    public synchronized void writeSampleData(int trackIndex, @NonNull ByteBuffer byteBuf, @NonNull MediaCodec.BufferInfo bufferInfo)
            throws IllegalArgumentException, IllegalStateException {
        // The first sample whose timestamp exceeds 5,000,000 µs fixes the start, and the check
        // below discards every earlier sample.
        if (0 == recordStartTime && bufferInfo.presentationTimeUs > 5000000) {
            recordStartTime = bufferInfo.presentationTimeUs;
        }

        if (isPaused || recordStartTime == 0) {
            return;
        }

        // This changes the caller's BufferInfo in place. Example: after a 2,000,000 µs pause, a
        // sample at 9,000,000 µs is written at 7,000,000 µs.
        bufferInfo.presentationTimeUs -= pausedTimeUs;

        // Example: with recordStartTime 6,000,000 and an adjusted timestamp of 7,000,000, the
        // duration becomes 1,000,000 µs.
        recordDuration = bufferInfo.presentationTimeUs - recordStartTime;


        this.muxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
    }

    public void stop() throws IllegalStateException {
        isRunning = false;

        this.muxer.stop();
    }

    public void release() {
        if (isRunning) {
            throw new IllegalStateException();
        }

        this.muxer.release();
    }

    synchronized boolean pause() {
        if (!isRunning) {
            return false;
        }


        if (isPaused) {
            return false;
        }

        isPaused = true;

        pauseStartTime = System.nanoTime() / 1000; // ns -> us


        return true;
    }

    synchronized boolean resume() {
        if (!isRunning) {
            return false;
        }

        if (!isPaused) {
            return false;
        }

        isPaused = false;

        // Adds this pause's wall-clock length to the running total that later samples are shifted
        // by.
        pausedTimeUs += (System.nanoTime() / 1000) - pauseStartTime;
        pauseStartTime = 0;


        return true;
    }

    public long getDuration() {
        return recordDuration;
    }

    public void setDuration() {
    }

    public String getFilePath() {
        return null;
    }
}
