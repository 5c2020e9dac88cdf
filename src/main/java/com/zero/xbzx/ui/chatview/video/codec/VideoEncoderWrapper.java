/*
 * Encodes camera frames into H.264 for a MediaMuxerProxy. prepare configures the codec for Surface
 * input and returns the Surface that the camera session renders into, and start then launches the
 * codec. The owner calls drawEncoder again and again; each call drains at most one output buffer.
 * A format change adds the video track and reports muxerStart, encoded data is written only while
 * isStarted is true, and an end-of-stream flag reports muxerStop. stop signals end of input, which
 * later shows up as that flag in drawEncoder.
 */
package com.zero.xbzx.ui.chatview.video.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.ui.chatview.video.saver.MediaMuxerProxy;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 视频编码器
 */
public class VideoEncoderWrapper implements IEncoder {
    public static final String TAG = "VideoEncoderWrapper";
    private static final String VIDEO_MIME_TYPE = "video/avc";

    /**
     * I帧间隔时间 单位秒
     */
    private static final int IFRAME_INTERVAL = 5;

    /**
     * 30 fps target with a key frame every 5 seconds, i.e. about every 150 frames.
     */
    private static final int FRAME_RATE = 30;

    private MediaCodec.BufferInfo mVideoBufferInfo;
    private MediaCodec mVideoEncoder;

    private int mWidth;
    private int mHeight;
    /**
     * Bits per second, passed straight into KEY_BIT_RATE.
     */
    private int mBitRate;

    /**
     * Stays -1 until resetVideoOutputFormat adds the track; every drawEncoder call returns it.
     */
    private int mVideoTrackIndex = -1;

    public VideoEncoderWrapper(int width, int height, int bitRate) {
        mVideoBufferInfo = new MediaCodec.BufferInfo();
        mWidth = width;
        mHeight = height;
        mBitRate = bitRate;
    }

    @Override
    public Surface prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE, mWidth, mHeight);
        // The Surface color format means frames arrive through the Surface from
        // createInputSurface, which MediaCodec allows only after configure and before start.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);

        Logger.debug(TAG, "created video format: " + format);
        mVideoEncoder = MediaCodec.createEncoderByType(VIDEO_MIME_TYPE);
        mVideoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return mVideoEncoder.createInputSurface();
    }

    @Override
    public void start() {
        if (mVideoEncoder != null) {
            mVideoEncoder.start();
        }
    }

    @Override
    public int drawEncoder(MediaMuxerProxy mediaMuxer, boolean isStarted, long prfts, Callback callback) {
        // Waits up to 10 ms for one output buffer; no input is queued here, because frames come
        // through the Surface.
        int videoOutputBufferId = mVideoEncoder.dequeueOutputBuffer(mVideoBufferInfo, 10000);
        Logger.info(TAG, "dequeue output buffer videoOutputBufferId=" + videoOutputBufferId);

        // The end-of-stream flag is tested before the buffer id, so a buffer carrying it goes to
        // muxerStop rather than the write path.
        if ((mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            callback.muxerStop();
        } else if (videoOutputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            resetVideoOutputFormat(mediaMuxer, isStarted, callback);
        } else if (videoOutputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
            // getPresentationTimeUs keeps moving while no frame arrives: starting at 1,000,000 µs,
            // three timeouts report 1,030,000 µs.
            Logger.debug(TAG, "retrieving videoCodec buffers time out!");
            // advance the timestamp by 10ms
            mVideoBufferInfo.presentationTimeUs += 10 * 1000;
        } else if (videoOutputBufferId >= 0) {
            // Before the muxer starts the output is dropped, but the buffer is still released.
            if (isStarted) {
                encodedToVideoTrack(mediaMuxer, videoOutputBufferId);
            }
            mVideoEncoder.releaseOutputBuffer(videoOutputBufferId, false);
        }
        return mVideoTrackIndex;
    }

    @Override
    public void stop() {
        // Valid only for Surface input; the codec later emits an end-of-stream buffer, which
        // drawEncoder turns into muxerStop.
        mVideoEncoder.signalEndOfInputStream();
    }

    @Override
    public void release() {
        if (mVideoEncoder != null) {
            // Stops, then releases the codec and clears the field, so repeat calls do nothing.
            mVideoEncoder.stop();
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
    }

    @Override
    public long getPresentationTimeUs() {
        return mVideoBufferInfo.presentationTimeUs;
    }




    /**
     * Writes one encoded output buffer to the muxer; codec config and empty buffers are dropped.
     */
    private void encodedToVideoTrack(MediaMuxerProxy mediaMuxer, int videoOutputBufferId) {
        ByteBuffer encodedData = mVideoEncoder.getOutputBuffer(videoOutputBufferId);
        if ((mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            mVideoBufferInfo.size = 0;
        }

        if (mVideoBufferInfo.size == 0) {
            Logger.debug(TAG, "info.size == 0, drop it.");
            encodedData = null;
        }

        if (encodedData != null) {
            mediaMuxer.writeSampleData(mVideoTrackIndex, encodedData, mVideoBufferInfo);
            Logger.info(TAG, "VideoEncoder sent " + mVideoBufferInfo.size + " bytes to muxer...");
        }
    }


    private void resetVideoOutputFormat(MediaMuxerProxy mediaMuxer, boolean isStarted, Callback callback) {
        // should happen before receiving buffers, and should only happen once
        if (isStarted) {
            throw new IllegalStateException("output format already changed!");
        }
        MediaFormat newFormat = mVideoEncoder.getOutputFormat();
        // The track comes from the encoder's actual output format and is stored before muxerStart
        // is reported.
        mVideoTrackIndex = mediaMuxer.addTrack(newFormat);

        Logger.info(TAG, "output format changed." + "\n new format: " + newFormat.toString());

        callback.muxerStart();
        Logger.info(TAG, "started media muxer, videoIndex=" + mVideoTrackIndex);
    }


}
