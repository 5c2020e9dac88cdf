package com.zero.xbzx.ui.chatview.video.base;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * The microphone shared by the audio encoder and the recorder: 44100 Hz mono 16-bit PCM, created
 * on first use and kept until release.
 */
public final class RecorderBase {
    private static final int SAMPLE_RATE = 44100;
    private static AudioRecord audioRecord;

    private RecorderBase() {
    }

    /**
     * The shared AudioRecord, or null when the microphone cannot be opened.
     */
    public static synchronized AudioRecord setupAudioRecord() {
        if (audioRecord == null) {
            int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            try {
                AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 2048) * 2);
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    record.release();
                    return null;
                }
                audioRecord = record;
            } catch (RuntimeException e) {
                Log.w("RecorderBase", "cannot open the microphone", e);
                return null;
            }
        }
        return audioRecord;
    }

    public static synchronized void release() {
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException ignore) {
                // never started
            }
            audioRecord.release();
            audioRecord = null;
        }
    }
}
