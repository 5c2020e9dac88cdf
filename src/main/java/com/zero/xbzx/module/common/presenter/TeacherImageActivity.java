/*
 * Image viewer for teachers with saving and rotation and, when the intent asks for it, a voice
 * recording of up to 60 seconds that is offered for sending once it ends. Clicks start or stop the
 * shared AudioRecorderManager, and its listener callbacks create and clear a CountDownTimer. While
 * that timer field is non-null it serves as the recording-in-progress flag, which the click
 * handler, finish and onDestroy all read. A finished recording is confirmed in a dialog and then
 * posted on the EventBus as a pic_recorder event.
 */
package com.zero.xbzx.module.common.presenter;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.mvp.permission.PermissionHelper;
import com.zero.xbzx.common.mvp.permission.PermissionResultListener;
import com.zero.xbzx.common.util.Md5Util;
import com.zero.xbzx.module.common.image.ImageSaver;
import com.zero.xbzx.module.common.view.ImageTeacherPreviewActivity;
import com.zero.xbzx.ui.MaterialDialog;
import com.zero.xbzx.ui.UIToast;
import com.zero.xbzx.ui.chatview.voice.AudioRecorderManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 教师查看图片大图及录制功能
 */

public class TeacherImageActivity extends BaseActivity {

    /**
     * Obtained through getInstance with the application context rather than the activity, which is
     * why its listener is cleared in onDestroy.
     */
    private AudioRecorderManager recorder;
    private AudioRecorderManager.VoiceRecorderMangerListener recorderListener;
    /**
     * Non-null while a recording runs: it is set in onStart and nulled in onStop and onDestroy.
     */
    private CountDownTimer countDownTimer;

    @Override
    public DataBinder getDataBinder() {
        return createBinder();
    }

    @Override
    protected Class<ImageTeacherPreviewActivity> getViewDelegateClass() {
        return ImageTeacherPreviewActivity.class;
    }

    public ImageSaver createBinder() {
        return new ImageSaver();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmerseColor(Color.BLACK);
        ArrayList<String> paths = getIntent().getStringArrayListExtra("image_urls");
        int index = getIntent().getIntExtra("select_index", 0);
        // show_record defaults to false when the caller leaves it out.
        boolean isRecord = getIntent().getBooleanExtra("show_record", false);
        ((ImageTeacherPreviewActivity) mViewDelegate).showImages(isRecord, paths, index);

        recorder = AudioRecorderManager.getInstance(this.getApplicationContext());
        recorderListener = new AudioRecorderManager.VoiceRecorderMangerListener() {
            @Override
            public void onStart() {
                // Counts down 60000 ms in 1000 ms ticks, which sets the 60-second cap on a
                // recording.
                countDownTimer = new CountDownTimer(60000, 1000) {
                    // Elapsed seconds are 60 minus the whole seconds left, using integer division:
                    // with 45000 ms left, 45000 / 1000 = 45 and the label reads 15s.
                    @Override
                    public void onTick(long millisUntilFinished) {
                        ((ImageTeacherPreviewActivity) mViewDelegate).showRecordingState((60 - millisUntilFinished / 1000) + "s");
                    }

                    @Override
                    public void onFinish() {
                        // When the full minute passes, the recorder is stopped just as if the user
                        // had tapped stop.
                        recorder.stopRecording();
                    }
                };
                countDownTimer.start();
                ((ImageTeacherPreviewActivity) mViewDelegate).showRecordingState("0s");
            }

            @Override
            public void onStop(boolean hasRecording, @Nullable File recordFile, long duration) {

                // Clearing the timer puts the screen back in the idle state, so the next record
                // tap starts a new recording and finish is allowed again.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                ((ImageTeacherPreviewActivity) mViewDelegate).showRecordEndState();
                // The send-or-cancel dialog appears only when the recorder reports a recording,
                // and it cannot be closed by back or by an outside touch, so one of its two
                // buttons must be chosen.
                if (hasRecording) {
                    MaterialDialog dialog = new MaterialDialog(TeacherImageActivity.this);
                    dialog.setTitle("学霸在线");
                    dialog.setMessage("录音结束，是否发送录音");
                    dialog.setPositiveButton("发送", view -> sendRecording(recordFile, duration, dialog, view));
                    dialog.setNegativeButton("取消", view -> cancelRecording(dialog, view));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }

            // Duration arrives in milliseconds and is sent as float seconds, so 12500 ms becomes
            // 12.5. The idle state is shown only when a file exists, but the dialog is dismissed
            // in both cases.
            private void sendRecording(File recordFile, long duration, MaterialDialog dialog, View view) {
                if (recordFile != null) {
                    // The event carries the seconds first and the file path second.
                    Event event = new Event("pic_recorder");
                    event.setArgs(duration / 1000F, recordFile.getPath());
                    EventBus.getInstance().post(event);
                    ((ImageTeacherPreviewActivity) mViewDelegate).showIdleRecordState();
                }
                dialog.dismiss();
            }

            private void cancelRecording(MaterialDialog dialog, View view) {
                dialog.dismiss();
                ((ImageTeacherPreviewActivity) mViewDelegate).showIdleRecordState();
            }

            @Override
            public void onStatusChanged(int status) {

            }
        };
        recorder.setVoiceRecorderMangerListener(recorderListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recorder may outlive this screen, so its listener reference to this activity is
        // dropped before any stop.
        recorder.setVoiceRecorderMangerListener(null);
        recorderListener = null;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // The timer was what stopped the recording at 60 s, so stop it here. The listener is
            // already detached, so no dialog is shown.
            recorder.stopRecording();
        }
        countDownTimer = null;
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        ((ImageTeacherPreviewActivity) mViewDelegate).setClickListeners(this::handleClick,
                new int[]{R.id.iv_navigate_icon, R.id.iv_right, R.id.iv_rotate, R.id.iv_record_layout});
    }

    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.iv_navigate_icon:
                finish();
                break;
            case R.id.iv_right:
                saveImage();
                break;
            case R.id.iv_rotate:
                ((ImageTeacherPreviewActivity) mViewDelegate).rotate();
                break;
            case R.id.iv_record_layout:
                // A null timer means no recording is running, so the tap starts one; otherwise the
                // same button stops the current recording.
                if (countDownTimer == null) {
                    // If microphone permission is already held, recording starts at once;
                    // otherwise it starts from the grant callback, and a denial shows a short
                    // toast.
                    if (PermissionHelper.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                        recorder.startRecording();
                    } else {
                        requestPermission("发送语音需要申请开通系统录音权限，是否申请开通？", new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionResultListener() {
                            @Override
                            public void onGetPermission() {
                                recorder.startRecording();
                            }

                            @Override
                            public void onPermissionDenied() {
                                Toast.makeText(AppInstance.getInstance().getContext(), "拒绝了获取语音权限", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    recorder.stopRecording();
                }
                break;
        }
    }

    @Override
    public void finish() {
        // Leaving is refused while a recording runs, so the user has to stop it first; this also
        // covers the navigate icon, which calls finish.
        if (countDownTimer != null) {
            UIToast.show("录音中，请暂停录音后退出！");
        } else {
            super.finish();
            overridePendingTransition(R.anim.fade_scale_in, R.anim.fade_out);
        }
    }

    /**
     * Same save flow as the plain preview screen: only http URLs are saved, a file in the image
     * directory named by the URL's hex MD5 plus .jpg counts as already saved, and missing storage
     * permissions are requested first.
     */
    private void saveImage() {
        String path = ((ImageTeacherPreviewActivity) mViewDelegate).getCurrentImagePath();
        if (!TextUtils.isEmpty(path) && path.startsWith("http")) {
            String url = Md5Util.hexMd5(path);
            java.io.File file = new java.io.File(com.zero.xbzx.app.AppConfig.getImageDir(), url + ".jpg");
            if (file.exists()) {
                UIToast.show("已保存至/XBZX/images文件夹！");
            } else {
                String permission[] = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (checkPermission(permission)) {
                    ((ImageSaver) mBinder).saveImage(path);
                } else {
                    requestPermission("保存图片需要文件读写权限，是否允许？", permission, new PermissionResultListener() {
                        @Override
                        public void onGetPermission() {
                            ((ImageSaver) mBinder).saveImage(path);
                        }

                        @Override
                        public void onPermissionDenied() {
                            UIToast.show("没有相关权限，保存失败！");
                        }
                    });
                }
            }
        } else {
            UIToast.show("已保存至/XBZX/images文件夹！");
        }
    }

}
