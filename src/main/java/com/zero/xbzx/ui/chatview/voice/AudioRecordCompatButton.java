/*
 * A press-and-hold button that records a voice message through its own AudioRecorderManager and
 * shows progress in a DialogManager dialog. A touch down checks the microphone permission and
 * starts recording. Dragging outside the button flags the take as cancelled, and lifting the
 * finger or a cancelled gesture stops the recorder. The recorder's listener then updates the
 * button text and the dialog. Only when a file exists and the take was not cancelled does it pass
 * the duration and path to the finish callback. isCancelRecordVoice is the flag shared between the
 * touch handling and that listener.
 */
package com.zero.xbzx.ui.chatview.voice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.permission.PermissionHelper;
import com.zero.xbzx.common.mvp.permission.PermissionResultListener;

import java.io.File;

/**
 * @description 录音按钮
 */
public class AudioRecordCompatButton extends AppCompatButton{

    /**
     * Receives finished recordings; when it is null, nothing is reported.
     */
    AudioFinishRecorderCallBack finishRecorderCallBack;
    DialogManager mDialogManager;
    private AudioRecorderManager mAudioRecorderManager;

    // 是否取消录音
    boolean isCancelRecordVoice;

    public interface AudioFinishRecorderCallBack {
         // 返回录音时长和音频文件的绝对路径
         void onFinish(float second, String filePath);
      }


    public AudioRecordCompatButton(Context context) {
        this(context, null);
    }

    public AudioRecordCompatButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public AudioRecordCompatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDialogManager = new DialogManager(context);
        // getInstance() returns a new manager on each call, so the listener set below belongs to
        // this button alone.
        mAudioRecorderManager = AudioRecorderManager.getInstance(context);

        setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The check returns true when permission is missing, which marks this press as
                    // cancelled so nothing is sent.
                    isCancelRecordVoice = startRecordWithPermissionCheck();
                    break;
                case MotionEvent.ACTION_UP:
                    mAudioRecorderManager.stopRecording();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A gesture cancelled by the system always discards the take.
                    isCancelRecordVoice = true;
                    mAudioRecorderManager.stopRecording();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Compares the finger's raw coordinates with the button's bounds from
                    // getLocationInWindow. The strict comparisons count a finger exactly on an
                    // edge as outside.
                    int[] location = new int[2];
                    this.getLocationInWindow(location);
                    int left = location[0];
                    int top = location[1];
                    int right = left + this.getWidth();
                    int bottom = top + this.getHeight();
                    int downX = (int) event.getRawX();
                    int downY = (int) event.getRawY();
                    // 判断是否在按钮的范围内
                    if (downX > left && downX < right && downY > top && downY < bottom) {
                        // Moving back inside undoes a pending cancel, so only the finger's last
                        // position before release decides.
                        isCancelRecordVoice = false;
                        mDialogManager.recording();
                    } else {
                        isCancelRecordVoice = true;
                        mDialogManager.wantToCancel();
                    }
                    break;
                default:
                    break;
            }
            // Every event is consumed, so the whole gesture stays with this listener until
            // ACTION_UP or ACTION_CANCEL.
            return true;
        });

        setOnLongClickListener(view -> startRecordWithPermissionCheck());

        mAudioRecorderManager.setVoiceRecorderMangerListener(new AudioRecorderManager.VoiceRecorderMangerListener() {
            /**
             * 开始录音
             *
             */
            @Override
            public void onStart() {
                if (mDialogManager != null) {
                    mDialogManager.showRecordingDialog();
                }
                // 设置正在录音
                AudioRecordCompatButton.this.setText(R.string.str_recorder_recording);
            }

            /**
             * 结束录音
             *
             * @param success  录音时长是否有效
             * @param file     音频文件路径
             * @param duration 录音时长
             */
            @Override
            public void onStop(boolean success, @Nullable File file, long duration) {
                AudioRecordCompatButton.this.setText(R.string.str_recorder_normal);
                if (mDialogManager != null) {
                    if (success) {
                        mDialogManager.dismissDialog();
                    } else {
                        mDialogManager.tooShort();
                        // Leaves the too-short notice visible for one second before closing the
                        // dialog.
                        AppInstance.getInstance().getHandler().postDelayed(() -> mDialogManager.dismissDialog(), 1000);
                    }
                }
                // A take counts only if the file still exists and the last touch state was not
                // cancelled. A too-short take passes a null file and is skipped here.
                if (file != null && file.exists() && !isCancelRecordVoice) {
                    if (finishRecorderCallBack != null) {
                        // The millisecond duration is divided as a long before widening to float,
                        // so 2,500 ms reports 2.0 seconds.
                        finishRecorderCallBack.onFinish(duration / 1000, file.getAbsolutePath());
                    }
                }
            }

            /**
             * 录音音量变化
             *
             * @param volume 音量
             */
            @Override
            public void onStatusChanged(int volume) {
                if (mDialogManager != null) {
                    mDialogManager.updateVoiceLevel(volume);
                }
            }
        });
    }

    /**
     * 录音权限检查
     */
    private boolean startRecordWithPermissionCheck() {
        // Returns true when recording could not start because permission is missing, and false
        // after asking the manager to start.
        if (!PermissionHelper.hasPermissions(AppInstance.getInstance().getContext(), Manifest.permission.RECORD_AUDIO)) {
            // 检查录音权限
            BaseActivity activity = (BaseActivity) ActivityStack.getInstance().getTopActivity();
            // With no activity on top there is nothing to ask from, so the press is treated as
            // cancelled.
            if (activity == null) return true;
            activity.requestPermission("发送语音需要申请开通系统录音权限，是否申请开通？", new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionResultListener() {

                // Granting permission does not start recording; the user has to press again.
                @Override
                public void onGetPermission() {
                }

                @Override
                public void onPermissionDenied() {
                    Toast.makeText(AppInstance.getInstance().getContext(), "拒绝了获取语音权限", Toast.LENGTH_SHORT).show();
                }
            });
            return true;
        } else {
            // 通过则开启录音
            mAudioRecorderManager.startRecording();
            return false;
        }
    }

    public void setFinishRecorderCallBack(AudioFinishRecorderCallBack finishRecorderCallBack) {
        this.finishRecorderCallBack = finishRecorderCallBack;
    }
}
