/*
 * Records encoded video, audio or both into an MPEG-4 file on a dedicated thread. A caller builds
 * it with a track mask and calls prepare() to get the video encoder's input Surface. It then runs
 * the object as a Runnable, and run() starts the encoders, creates the muxer and loops in
 * record(), draining each encoder until mQuit is set. The muxer is started from the encoder
 * callback only after every track has reported in. The lock on this object orders stop() against
 * the start of run().
 */
package com.zero.xbzx.ui.chatview.video.saver;

import android.annotation.TargetApi;
import android.media.AudioRecord;
import android.media.MediaMuxer;
import android.os.Process;
import android.view.Surface;

import com.zero.xbzx.ui.chatview.video.base.RecorderBase;
import com.zero.xbzx.ui.chatview.video.codec.AudioEncoderWrapper;
import com.zero.xbzx.ui.chatview.video.codec.IEncoder;
import com.zero.xbzx.ui.chatview.video.codec.VideoEncoderWrapper;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频录制
 */
@TargetApi(16)
public class StreamRecorder implements Runnable {
    private IEncoder videoEncoderWrapper;
    private IEncoder audioEncoderWrapper;

    private MediaMuxerProxy mMuxer;
    private boolean mMuxerStarted = false;
    /**
     * Counts down from the number of tracks; muxerStart() starts the muxer when it reaches zero,
     * since a MediaMuxer needs all tracks added before start().
     */
    private int totalTracks = -1;
    private boolean mEncoderPrepared = false;
    /**
     * Set from stop() or muxerStop() and polled by the record loop on every pass.
     */
    private AtomicBoolean mQuit = new AtomicBoolean(false);
    /**
     * Set under the lock once run() starts the encoders. Until then stop() releases the prepared
     * encoders itself, since an encoder that never started cannot be signalled.
     */
    private boolean mRunning = false;


    protected String mDstPath = null;
    private final int fileFormat;

    public StreamRecorder(int width, int height, int bitrate, int type, String dstPath) {
        mDstPath = dstPath;
        // Example: type 3 sets both bits and gives two tracks, while type 1 records video only.
        totalTracks = 0;
        // bit 2: audio track
        if ((type & 2) > 0) {
            totalTracks++;
            audioEncoderWrapper = new AudioEncoderWrapper();
        }
        // bit 1: video track
        if ((type & 1) > 0) {
            totalTracks++;
            videoEncoderWrapper = new VideoEncoderWrapper(width, height, bitrate);
        }
        fileFormat = MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;
    }

    public StreamRecorder(int type, String dstPath) {

        // Defaults are 640×480 with a bitrate value of 460 × 1024 = 471,040.
        this(640, 480, 460 * 1024, type, dstPath);
    }

    /**
     * With video, this only asks the video encoder to stop. The loop ends when muxerStop() sets
     * mQuit. Audio-only recording sets mQuit directly. Before run() has started, this releases
     * the prepared encoders and run() then does nothing.
     */
    public final void stop() {
        synchronized (this) {
            if (!mRunning) {
                mQuit.set(true);
                release();
                return;
            }
        }
        if (videoEncoderWrapper != null)
            videoEncoderWrapper.stop();
        else
            mQuit.set(true);
    }

    @Override
    public void run() {
        try {
            try {
                synchronized (this) {
                    // Stopped before it ran: stop() has already released everything.
                    if (mQuit.get())
                        return;
                    mRunning = true;
                    // Starting the encoders inside the lock means a concurrent stop() either runs
                    // before this block, making run() return, or after it and sees mRunning true.
                    startEncoder();
                }
                // pause() and resume() dereference mMuxer, so they can only be used after this
                // line has run.
                mMuxer = new MediaMuxerProxy(mDstPath, fileFormat);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            record();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases only when run() took over; if stop() came first, it has already released
            // everything.
            if (mRunning)
                release();
        }
    }

    private void record() {
        long lastTime = -1;
        long presentationTimeUs = -1;
        boolean videoFrameDrawn = false;
        // The calling thread runs the whole encode loop and is raised to audio priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        if (audioEncoderWrapper != null) {
            try {
                AudioRecord record = RecorderBase.setupAudioRecord();
                record.startRecording();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // Without video, audio is drained on every pass instead of waiting for a drawn frame.
        if (videoEncoderWrapper == null) videoFrameDrawn = true;
        while (!mQuit.get()) {
            if (videoEncoderWrapper != null) {
                // A result of zero or more counts as a drawn frame and lets audio be drained on
                // this pass.
                videoFrameDrawn = videoEncoderWrapper.drawEncoder(mMuxer, mMuxerStarted, -1, muxerCallback) >= 0;
                presentationTimeUs = videoEncoderWrapper.getPresentationTimeUs();
            } else {
                presentationTimeUs = System.nanoTime() / 1000;
            }
            // Keeps audio timestamps strictly increasing by replacing a repeated or earlier time
            // with the last one plus 10,000 µs. Example: with last 1,000,000 and a new 1,000,000,
            // the result is 1,010,000, which becomes the new last time.
            if (lastTime >= presentationTimeUs) {
                presentationTimeUs = lastTime + 10000;
                lastTime = presentationTimeUs;
            } else if (presentationTimeUs > 0){
                lastTime = presentationTimeUs;
            }
            if (audioEncoderWrapper != null && videoFrameDrawn) {
                audioEncoderWrapper.drawEncoder(mMuxer, mMuxerStarted, presentationTimeUs, muxerCallback);
            }

        }

        mMuxer.setDuration();
    }

    /**
     * Runs inside run()'s lock with mRunning already true. If prepare() was never called, stop()
     * here takes the running path and signals the video encoder or sets mQuit.
     */
    private void startEncoder() {
        if (mEncoderPrepared) {
            if (videoEncoderWrapper != null)
                videoEncoderWrapper.start();
            if (audioEncoderWrapper != null)
                audioEncoderWrapper.start();
        } else {
            stop();
        }
    }

    /**
     * The encoders are released before the muxer. A started muxer is stopped before release because
     * MediaMuxerProxy.release() throws while running.
     */
    private void release() {
        if (videoEncoderWrapper != null) {
            videoEncoderWrapper.release();
            videoEncoderWrapper = null;
        }
        if (audioEncoderWrapper != null) {
            audioEncoderWrapper.release();
            audioEncoderWrapper = null;
        }
        mEncoderPrepared = false;
        RecorderBase.release();

        if (mMuxer != null) {
            if (mMuxerStarted)
                mMuxer.stop();
            mMuxer.release();
            mMuxer = null;
        }
        mMuxerStarted = false;
    }


    /**
     * Must be called before run(). It prepares each encoder that exists and returns the Surface
     * from the video encoder, or null when recording audio only.
     */
    public Surface prepare() throws IOException {
        Surface surface = null;
        if (videoEncoderWrapper != null)
            surface = videoEncoderWrapper.prepare();
        if (audioEncoderWrapper != null)
            audioEncoderWrapper.prepare();
        mEncoderPrepared = true;
        return surface;
    }

    /**
     * Delegates to the muxer proxy, which drops samples while paused and closes the gap on resume.
     */
    public boolean pause() {
        return mMuxer.pause();
    }

    public boolean resume() {
        return mMuxer.resume();
    }

    private IEncoder.Callback muxerCallback =  new IEncoder.Callback() {
        @Override
        public void muxerStart() {
            // Each call counts one track, and only the last call starts the muxer. Example: with
            // two tracks, the first call leaves 1 and the second reaches 0.
            if (--totalTracks == 0) {
                mMuxer.start();
                mMuxerStarted = true;
            }
        }

        @Override
        public void muxerStop() {
            // Ends the record loop; for video, this is how stop() takes effect.
            mQuit.set(true);
        }
    };

    public String getFilePath() {
        return mDstPath;
    }
    /**
     * Elapsed recording time in microseconds from the muxer proxy, or 0 before run() creates it or
     * after release().
     */
    public long getRecordTime(){
        if(mMuxer == null){
            return 0;
        }
        return mMuxer.getDuration();
    }
}
