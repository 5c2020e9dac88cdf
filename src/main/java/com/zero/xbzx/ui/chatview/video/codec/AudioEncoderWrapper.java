/*
 * Encodes microphone PCM into AAC and passes the encoded samples to a MediaMuxerProxy. prepare
 * configures the codec, start launches it, and the owner then calls drawEncoder again and again.
 * Each call reads up to 2048 bytes from the AudioRecord that RecorderBase supplies into one input
 * buffer, then drains at most one output buffer. A format change, which must arrive while
 * isStarted is false, adds the audio track and reports muxerStart. Encoded data is written only
 * once isStarted is true, and the one BufferInfo shared by drain, write and getPresentationTimeUs
 * holds the last buffer's metadata.
 */
package com.zero.xbzx.ui.chatview.video.codec;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.ui.chatview.video.base.RecorderBase;
import com.zero.xbzx.ui.chatview.video.saver.MediaMuxerProxy;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 音频编码器
 */
public class AudioEncoderWrapper implements IEncoder {
    public static final String TAG = "AudioEncoderWrapper";

    private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";

    /**
     * Reused for every dequeueOutputBuffer call; encodeToAudioTrack may overwrite its size and
     * presentationTimeUs before writing.
     */
    private MediaCodec.BufferInfo mAudioBufferInfo;
    private MediaCodec mAudioEncoder;

    /**
     * Stays -1 until resetAudioOutputFormat adds the track; drawEncoder returns it, so the caller
     * can tell whether the track exists yet.
     */
    private int mAudioTrackIndex = -1;

    public AudioEncoderWrapper() {
        mAudioBufferInfo = new MediaCodec.BufferInfo();
    }


    @Override
    public Surface prepare() throws IOException {
        // AAC-LC, 44.1 kHz mono at 128 kbps; the 16384-byte input limit leaves room for the
        // 2048-byte reads in drawEncoder.
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, AUDIO_MIME_TYPE);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128 * 1000);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);

        Logger.debug(TAG, "created audio format: " + format);
        mAudioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
        mAudioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // Audio is fed through input buffers, so there is no input Surface to return.
        return null;
    }

    @Override
    public void start() {
        if (mAudioEncoder != null) {
            mAudioEncoder.start();
        }
    }

    @Override
    public int drawEncoder(MediaMuxerProxy mediaMuxer, boolean isStarted, long prfts,Callback callback) {
        // Waits at most 10,000 µs (10 ms) for a free input buffer; if none is free, feeding is
        // skipped but the output side is still drained.
        int bufferIndex = mAudioEncoder.dequeueInputBuffer(10000);
        if (bufferIndex >= 0 && RecorderBase.setupAudioRecord() != null) {
            ByteBuffer buffer = mAudioEncoder.getInputBuffer(bufferIndex);
            buffer.clear();
            int length = RecorderBase.setupAudioRecord().read(buffer, 2048);
            // On read errors an empty buffer is queued and the chunk is skipped.
            if (length < 0) {
                Logger.error(TAG, "AudioRecord read error: " + length);
                mAudioEncoder.queueInputBuffer(bufferIndex, 0, 0, prfts, 0);
            } else {
                // AudioRecord.read with a ByteBuffer leaves the position unchanged, so the
                // position is set to the byte count and then flipped; a 2048-byte read gives
                // position 0 and limit 2048.
                buffer.position(length);
                buffer.flip();

                //Queue the buffer to be consumed by the audio encoder
                mAudioEncoder.queueInputBuffer(bufferIndex, 0, length, prfts, 0);
            }
        }

        // Drains at most one output buffer per call, again waiting up to 10 ms.
        int audioOutputBufferId = mAudioEncoder.dequeueOutputBuffer(mAudioBufferInfo, 10000);
        Logger.info(TAG, "dequeue output buffer audioOutputBufferId=" + audioOutputBufferId);

        if (audioOutputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            resetAudioOutputFormat(mediaMuxer, isStarted,callback);
        } else if (audioOutputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
            Logger.debug(TAG, "retrieving audioCodec buffers time out!");
        } else if (audioOutputBufferId >= 0) {
            // Before the muxer starts, encoded buffers are released without being written, so that
            // early audio is discarded.
            if (isStarted) {
                encodeToAudioTrack(audioOutputBufferId, mediaMuxer, prfts);
            }
            mAudioEncoder.releaseOutputBuffer(audioOutputBufferId, false);
        }
        return mAudioTrackIndex;
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
        // Stops, then releases the codec and clears the field, so a second call does nothing.
        if (mAudioEncoder != null) {
            mAudioEncoder.stop();
            mAudioEncoder.release();
            mAudioEncoder = null;
        }
    }

    @Override
    public long getPresentationTimeUs() {
        return mAudioBufferInfo.presentationTimeUs;
    }


    /**
     * 从 encoder 取一个输出buffer写入 muxer
     */
    private void encodeToAudioTrack(int audioOutputBufferId, MediaMuxerProxy mediaMuxer, long prfts) {
        ByteBuffer encodedData = mAudioEncoder.getOutputBuffer(audioOutputBufferId);
        // Codec-config data is not written as a sample; zeroing size sends it down the drop path
        // below.
        if ((mAudioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            Logger.debug(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
            mAudioBufferInfo.size = 0;
        }

        if (mAudioBufferInfo.size == 0) {
            Logger.debug(TAG, "info.size == 0, drop it.");
            encodedData = null;
        } else {
            // A positive prfts replaces the encoder's timestamp, e.g. prfts 1,500,000 stamps the
            // sample at 1.5 s. Because the BufferInfo is shared, getPresentationTimeUs then
            // reports the replaced value.
            if (prfts > 0) {
                mAudioBufferInfo.presentationTimeUs = prfts;
            }
            Logger.warn(TAG, "got buffer, info: size=" + mAudioBufferInfo.size
                    + ", audio presentationTimeUs=" + mAudioBufferInfo.presentationTimeUs
                    + ", offset=" + mAudioBufferInfo.offset);
        }

        if (encodedData != null) {
            mediaMuxer.writeSampleData(mAudioTrackIndex, encodedData, mAudioBufferInfo);
            Logger.info(TAG, "AudioEncoder sent " + mAudioBufferInfo.size + " bytes to muxer...");
        }
    }

    private void resetAudioOutputFormat(MediaMuxerProxy mediaMuxer, boolean isStarted, Callback callback) {
        // A format change is accepted only before the caller reports the muxer as started;
        // afterwards it throws instead of adding a second track.
        if (isStarted) {
            throw new IllegalStateException("output format already changed!");
        }

        MediaFormat newFormat = mAudioEncoder.getOutputFormat();
        // The track is built from the encoder's actual output format and stored before muxerStart
        // is reported, so the index is set when the muxer starts.
        mAudioTrackIndex = mediaMuxer.addTrack(newFormat);

        Logger.info(TAG, "output format changed." + "\n new format: " + newFormat.toString());

        callback.muxerStart();
        Logger.info(TAG, "started media muxer, audioIndex=" + mAudioTrackIndex);
    }


}
