/*
 * Records microphone audio to an AMR-NB file in the app cache and reports progress to one
 * listener. startRecording() sets up a MediaRecorder, stamps the start time and begins a
 * main-thread polling loop. That loop turns the recorder's peak amplitude into a 0–100 level every
 * 100 ms. stopRecording() ends the loop, stops and releases the recorder, and reports success with
 * the file only when more than one second has passed. A non-null mMediaRecorder is the recording
 * state that startRecording(), stopRecording() and updateStatus() all rely on.
 */
package com.zero.xbzx.ui.chatview.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;

/**
 * @description 录音管理器
 */
public class AudioRecorderManager {

    private static final int WAT_UPDATE_STATUS = 1;
    private Context mContext;
    /**
     * Bound to the main looper, so amplitude callbacks reach the listener on the main thread.
     */
    private Handler mMainHandler;
    private MediaRecorder mMediaRecorder;
    private long startRecordTime;
    private File mFile;
    private static volatile AudioRecorderManager instance;
    private VoiceRecorderMangerListener mVoiceRecorderMangerListener;

    private AudioRecorderManager(Context context) {
        // Keeps only the application context, which outlives any activity passed in.
        mContext = context.getApplicationContext();
        mMainHandler = new VoiceHandler(Looper.getMainLooper());
    }

    /**
     * 获取管理器对象，每次调用都会新建一个实例
     *
     * @param context
     * @return
     */
    public static AudioRecorderManager getInstance(Context context) {
        instance = new AudioRecorderManager(context);
        return instance;
    }

    /**
     * 开始录音并设置状态回调接口
     *
     */
    public void startRecording() {
        if (mMediaRecorder == null) { // 正在录音时不重复开始
            File dir = mContext.getCacheDir();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // 文件名以创建时的时间戳命名
            mFile = new File(dir, System.currentTimeMillis() + ".amr");
            if (mFile.exists()) {
                mFile.delete(); // 删除本地多余的 amr 录音文件
            }
            mMediaRecorder = new MediaRecorder(); // 创建MediaRecorder实例
            // MediaRecorder needs the source set before the format, and the format before the
            // output file and encoder. Calling them out of order throws IllegalStateException.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setOutputFile(mFile.getAbsolutePath());
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {
                mMediaRecorder.prepare(); // 准备开始录制
                mMediaRecorder.start(); // 开始录制
                // Timed only after start() succeeds, so setup time does not count toward the
                // one-second minimum.
                startRecordTime = System.currentTimeMillis();
                if (mVoiceRecorderMangerListener != null) {
                    mVoiceRecorderMangerListener.onStart();
                }
                // 开启数据状态回调
                mMainHandler.sendEmptyMessage(WAT_UPDATE_STATUS);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                // A failed start frees the recorder and clears the field so a later press can try
                // again. The listener then receives a failed stop with no file.
                mMediaRecorder.release();
                mMediaRecorder = null;
                if (mVoiceRecorderMangerListener != null) {
                    mVoiceRecorderMangerListener.onStop(false, null, 0);
                }
            }
        }
    }

    /**
     * 停止录音
     */
    public void stopRecording() {
        if (mMediaRecorder != null) {
            // Cancels the pending poll first; otherwise updateStatus() could run after
            // mMediaRecorder is set to null below.
            mMainHandler.removeMessages(WAT_UPDATE_STATUS);
            try {
                // stop() throws when no usable data was recorded, for example after a very short
                // press. It is caught separately so that release() still runs.
                mMediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mMediaRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaRecorder = null;
            if (mVoiceRecorderMangerListener != null) {
                long duration = System.currentTimeMillis() - startRecordTime;
                // Example: 800 ms reports onStop(false, null, 800), while 1,500 ms reports success
                // with the file. Exactly 1,000 ms still counts as too short.
                if (duration > 1000) { // 大于1s有效
                    mVoiceRecorderMangerListener.onStop(true, mFile, duration);
                } else {
                    mVoiceRecorderMangerListener.onStop(false, null, duration);
                }
            }
        }
    }

    private final class VoiceHandler extends Handler {

        public VoiceHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == WAT_UPDATE_STATUS) {
                updateStatus();
            }
        }
    }

    /**
     * 录音的状态监听回调
     */
    private void updateStatus() {
        // 将最大振幅换算为 0-100 的音量值
        int origin = mMediaRecorder.getMaxAmplitude();
        // getMaxAmplitude() gives the peak since the previous call, from 0 to 32767. Example:
        // 16384 × 100 / 32767 = 50.
        int status = (100 * origin) / 32767;
        if (mVoiceRecorderMangerListener != null) {
            mVoiceRecorderMangerListener.onStatusChanged(status);
        }
        // Schedules the next poll, so the loop repeats every 100 ms until stopRecording() removes
        // the message.
        mMainHandler.sendEmptyMessageDelayed(WAT_UPDATE_STATUS, 100);
    }

    public void setVoiceRecorderMangerListener(VoiceRecorderMangerListener listener) {
        this.mVoiceRecorderMangerListener = listener;
    }

    /**
     * 录音的状态回调接口
     */
    public interface VoiceRecorderMangerListener {

        /**
         * 开始录音
         */
        void onStart();

        /**
         * 结束录音
         *
         * @param success  录音时长是否有效
         * @param file     音频文件路径
         * @param duration 录音时长
         */
        void onStop(boolean success, @Nullable File file, long duration);

        /**
         * 录音音量变化
         *
         * @param volume 音量
         */
        void onStatusChanged(int volume);
    }
}
