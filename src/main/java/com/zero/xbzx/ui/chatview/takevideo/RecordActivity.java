/*
 * Records one short video with the camera and returns its file path to the caller, with up to
 * three reference photos from the intent shown as thumbnails. onCreate builds the views, prepares
 * a PLShortVideoRecorder on the GLSurfaceView and wires the progress bar as the record button. The
 * recorder calls back through the listener methods, and those callbacks switch the UI on the UI
 * thread. A tap on the progress bar starts a section and a second tap, or reaching the maximum
 * duration, ends it and concatenates the sections. A saved clip of at least MIN_RECORD_TIME is
 * played back on the preview surface, and the confirm button then returns recorderPath. The state
 * shared across these steps is isRecording, recorderPath and recordSecond.
 */
package com.zero.xbzx.ui.chatview.takevideo;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLFocusListener;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordStateListener;
import com.qiniu.pili.droid.shortvideo.PLShortVideoRecorder;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.zero.xbzx.R;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.util.PhoneUtils;
import com.zero.xbzx.ui.RoundImageView;
import com.zero.xbzx.ui.chatview.TimeFormat;
import com.zero.xbzx.ui.chatview.takevideo.camera.CameraProgressBar;
import com.zero.xbzx.ui.chatview.takevideo.camera.MediaPlayerManager;
import com.zero.xbzx.ui.chatview.takevideo.utils.FileUtils;
import com.zero.xbzx.video.util.VideoSettings;
import com.zero.xbzx.video.util.ToastUtils;
import com.zero.xbzx.video.view.ProcessingDialog;

import java.io.File;
import java.util.List;

/**
 * Acts as its own click listener for the close, confirm, flash and camera-switch buttons. It is
 * also the recorder's focus, record-state and save listener, so every recorder callback lands in
 * this class.
 */
public class RecordActivity extends AppCompatActivity implements View.OnClickListener, PLFocusListener, PLRecordStateListener, PLVideoSaveListener {
    private Context mContext;
    /**
     * Intent extra key whose value is read as a string ArrayList in onCreate. Only the first three
     * entries are ever shown.
     */
    public static final String EXTRA_KEY_IMAGE_URIS = "image_urls";

    /**
     * Camera preview surface passed to the recorder in prepare. After a successful save its
     * Surface is reused to play the recorded clip.
     */
    private GLSurfaceView preview;
    private TextView mTv_tack;

    /***录制控制***/
    private RelativeLayout rl_camera;

    /**** 切换摄像头***/
    private ImageView iv_facing;
    /**
     * Works both as the record/stop button and as the duration indicator. Its max is set to 100 in
     * initData, so progress is a percentage of the maximum record duration.
     */
    private CameraProgressBar mProgressbar;
    private TextView tv_redio_time;

    //关闭
    private ImageView iv_close;
    //完成
    private ImageView iv_choice;

    /**
     * May be null or empty when the caller passes no photos, and initPhotos returns early in that
     * case.
     */
    private List<String> mPicUrls;
    /*****相机的设置*****/
    // 录制参数设置 - 合成之后的视频参数（包括分辨率、码率、帧率等）
    // Recording setting, includes the resolution, bit-rate, frame-rate, etc, for the final composed video.
    private PLVideoEncodeSetting mVideoEncodeSetting;
    /**
     * The single audio channel set here matches the mono channel config of the microphone setting.
     */
    private PLAudioEncodeSetting mAudioEncodeSetting;
    /**
     * Holds the maximum duration read back in onSectionRecording. It also receives a fresh output
     * file path before each recording starts.
     */
    private PLRecordSetting mRecordSetting;
    // Camera setting, includes preview size, capture size, rotation and etc.
    private PLCameraSetting mCameraSetting;
    // Microphone setting, includes audio sample rate, source, AEC, etc.
    private PLMicrophoneSetting mMicrophoneSetting;
    // Core class that records short video
    private PLShortVideoRecorder mShortVideoRecorder;

    //闪光灯是否开启
    private boolean isFlashEnable;
    //视频录制的时间（毫秒）
    private long recordSecond;
    //视频录制的保存路径
    private String recorderPath;
    private TextView tv_flash;

    // 是否正在录制状态
    private boolean isRecording;
    //最小录制时间
    private static final int MIN_RECORD_TIME = 1000;

    /**
     * Shown while sections are being concatenated. Cancelling it asks the recorder to cancel the
     * concat, which ends in onSaveVideoCanceled.
     */
    private ProcessingDialog mProcessingDialog;

    /**
     * Time of the last progress-bar refresh in milliseconds. Zero means no refresh has happened
     * yet, so the first update is never throttled.
     */
    private long mLastRecordingPercentageViewUpdateTime;

    /**
     * Plays the saved clip for review. It is stopped on close, on confirm and in onDestroy.
     */
    private MediaPlayerManager playerManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_camera_record);
        // Can be null. Nothing here dereferences it until initPhotos, which checks for that.
        mPicUrls = getIntent().getStringArrayListExtra(EXTRA_KEY_IMAGE_URIS);
        isRecording = false;
        // initView sits outside the try, so a missing view id would throw from onCreate instead of
        // quietly finishing.
        initView();
        try {
            // Any exception thrown while preparing the recorder or wiring the progress bar lands
            // in the catch below and closes the screen.
            initSetting();
            initData();
        } catch (Exception e) {
            // 初始化失败时关闭页面
            e.printStackTrace();
            finish();
        }
    }

    private void initView() {
        preview = (GLSurfaceView) findViewById(R.id.preview);
        mProgressbar = findViewById(R.id.mProgressbar);
        rl_camera = findViewById(R.id.rl_camera);
        iv_close = findViewById(R.id.iv_close);
        iv_choice = findViewById(R.id.iv_choice);
        iv_facing = findViewById(R.id.iv_facing);
        tv_flash = findViewById(R.id.tv_flash);
        mTv_tack = findViewById(R.id.tv_tack);
        tv_redio_time = findViewById(R.id.tv_redio_time);
        mTv_tack.setVisibility(View.VISIBLE);
        iv_close.setOnClickListener(this);
        iv_choice.setOnClickListener(this);
        iv_facing.setOnClickListener(this);
        tv_flash.setOnClickListener(this);
    }

    private void initSetting() {
        // 创建拍摄实例
        // Create short video capture instance.
        mShortVideoRecorder = new PLShortVideoRecorder();

        // 注册事件监听器
        // Set the message and focus listener.
        mShortVideoRecorder.setRecordStateListener(this);
        // The listeners are registered before prepare, so the first onReady callback already
        // reaches this activity.
        mShortVideoRecorder.setFocusListener(this);

        // 相机参数
        // Set up the camera setting.
        mCameraSetting = new PLCameraSetting();
        // Falls back to the front camera when the device has no back camera.
        PLCameraSetting.CAMERA_FACING_ID cameraFacingId = chooseCameraFacingId();
        mCameraSetting.setCameraId(cameraFacingId);
        // The ratio and level come from fixed indices into the VideoSettings tables, so changing a
        // preset means changing the index here.
        mCameraSetting.setCameraPreviewSizeRatio(VideoSettings.previewSizeRatios[1]);
        mCameraSetting.setCameraPreviewSizeLevel(VideoSettings.previewSizeLevels[2]);

        // 录音参数
        // Set up the microphone setting.
        mMicrophoneSetting = new PLMicrophoneSetting();
        mMicrophoneSetting.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);

        // 录制参数设置 - 合成之后的视频参数（包括分辨率、码率、帧率等）
        // Recording setting, includes the resolution, bit-rate, frame-rate, etc, for the final composed video.
        mVideoEncodeSetting = new PLVideoEncodeSetting(this);
        mVideoEncodeSetting.setEncodingSizeLevel(VideoSettings.encodingSizeLevels[8]);
        mVideoEncodeSetting.setEncodingBitrate(VideoSettings.encodingBitrates[2]);
        mVideoEncodeSetting.setHWCodecEnabled(true);
        mVideoEncodeSetting.setConstFrameRateEnabled(true);
        mAudioEncodeSetting = new PLAudioEncodeSetting();
        mAudioEncodeSetting.setHWCodecEnabled(true);
        mAudioEncodeSetting.setChannels(1);
        //录制的时长
        mRecordSetting = new PLRecordSetting();
        //设置最大录制时间
        mRecordSetting.setMaxRecordDuration(5 * 60 * 1000);
        //设置视频的变速
        mRecordSetting.setRecordSpeedVariable(true);
        // Recorded sections are cached here until concatSections joins them.
        mRecordSetting.setVideoCacheDir(FileUtils.getCacheDir(this));

        // Binds the recorder to the preview surface with all the settings built above. Once the
        // recorder is ready it calls onReady.
        mShortVideoRecorder.prepare(preview, mCameraSetting, mMicrophoneSetting, mVideoEncodeSetting,
                mAudioEncodeSetting, null, mRecordSetting);
        // 设置以 1.0 倍速录制
        // Set the capture speed to 1.0.
        mShortVideoRecorder.setRecordSpeed(1.0);
        mProcessingDialog = new ProcessingDialog(this);
        // Cancelling the dialog, for example with the back key, stops the running concat.
        mProcessingDialog.setOnCancelListener(dialog -> mShortVideoRecorder.cancelConcat());
    }

    /**
     * Shows up to three thumbnails. The first path goes to the right frame, the second to the
     * middle and the third to the left. Tapping a thumbnail loads the same path into the full-size
     * PhotoView and swaps the layouts. A path that starts with "http" is loaded as a URL and any
     * other path as a local file, so "/sdcard/a.jpg" becomes a file Uri.
     */
    private void initPhotos() {
        if (PhoneUtils.isEmpty(mPicUrls)) {
            return;
        }

        final View photoLayout = findViewById(R.id.photo_layout);
        final View photoDetailLayout = findViewById(R.id.photo_detail_layout);
        final PhotoView photoView = findViewById(R.id.photo_view);
        // Tapping the enlarged photo hides it and brings the thumbnail row back.
        photoView.setOnClickListener(view -> {
            photoLayout.setVisibility(View.VISIBLE);
            photoDetailLayout.setVisibility(View.GONE);
        });

        // Always true once the isEmpty check has passed. The checks at 213 and 231 add the second
        // and third frames only when the list has that many entries.
        if (mPicUrls.size() > 0) {
            photoLayout.setVisibility(View.VISIBLE);

            final String path = mPicUrls.get(0);
            final View frame = findViewById(R.id.photo_right_frame);
            frame.setVisibility(View.VISIBLE);
            frame.setClickable(true);
            RoundImageView imageView = findViewById(R.id.photo_right);
            ImageLoader.with(this)
                    .load(path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path)))
                    .into(imageView);
            frame.setOnClickListener(view -> {
                ImageLoader.with(this)
                        .load(path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path)))
                        .into(photoView);
                photoLayout.setVisibility(View.GONE);
                photoDetailLayout.setVisibility(View.VISIBLE);
            });
        }
        // With two paths, only the right and middle frames become visible and the left one keeps
        // its layout visibility.
        if (mPicUrls.size() > 1) {
            final String path = mPicUrls.get(1);
            final View frame = findViewById(R.id.photo_middle_frame);
            frame.setVisibility(View.VISIBLE);
            frame.setClickable(true);

            RoundImageView imageView = findViewById(R.id.photo_middle);
            ImageLoader.with(this)
                    .load(path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path)))
                    .into(imageView);
            frame.setOnClickListener(view -> {
                ImageLoader.with(this)
                        .load(path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path)))
                        .into(photoView);
                photoLayout.setVisibility(View.GONE);
                photoDetailLayout.setVisibility(View.VISIBLE);
            });
        }
        if (mPicUrls.size() > 2) {
            final String path = mPicUrls.get(2);
            final View frame = findViewById(R.id.photo_left_frame);
            frame.setVisibility(View.VISIBLE);
            frame.setClickable(true);

            RoundImageView imageView = findViewById(R.id.photo_left);
            ImageLoader.with(this)
                    .load(path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path)))
                    .into(imageView);
            frame.setOnClickListener(view -> {
                ImageLoader.with(this)
                        .load(path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path)))
                        .into(photoView);
                photoLayout.setVisibility(View.GONE);
                photoDetailLayout.setVisibility(View.VISIBLE);
            });
        }
    }

    // 检查是否存在后置摄像头，如果存在则首选后置为默认摄像头
    // Check the back camera first. If it is existed, then will be the default camera facing ID.
    private PLCameraSetting.CAMERA_FACING_ID chooseCameraFacingId() {
        // The back camera is the preferred default.
        if (PLCameraSetting.hasCameraFacing(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK)) {
            return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        }
        return PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
    }

    /**
     * Shows the progress dialog, then joins all recorded sections. The result arrives through
     * onProgressUpdate and then one of onSaveVideoSuccess, onSaveVideoFailed or
     * onSaveVideoCanceled.
     */
    private void concat(){
        mProcessingDialog.show();
        mShortVideoRecorder.concatSections(this);
    }


    protected void initData() {
        // Obtained from the application context, so the player manager is not tied to this
        // activity's context.
        playerManager=MediaPlayerManager.getInstance(getApplication());
        // Kept at 100 to match the percentage computed in onSectionRecording.
        mProgressbar.setMaxProgress(100);
        mProgressbar.setOnProgressTouchListener(new CameraProgressBar.OnProgressTouchListener() {
            @Override
            public void onClick(CameraProgressBar progressBar) {
                // A single tap toggles recording. While recording it stops and concatenates,
                // otherwise it starts a new section.
                if (isRecording) {
                    stopRecorder();
                } else {
                    // 设置录制视频的保存地址
                    recorderPath = FileUtils.getUploadVideoFile(mContext);
                    mRecordSetting.setVideoFilepath(recorderPath);
                    // If beginSection returns false, only a toast is shown and isRecording stays
                    // false, so the next tap tries again.
                    if (mShortVideoRecorder.beginSection()) {
                        updateRecordingBtns(true);
                        mTv_tack.setVisibility(View.GONE);
                        rl_camera.setVisibility(View.GONE);
                        iv_close.setVisibility(View.GONE);
                        tv_redio_time.setVisibility(View.VISIBLE);
                        // The flag is set only after the section has really begun.
                        isRecording = true;
                    } else {
                        ToastUtils.show(RecordActivity.this,"无法开始视频录制");
                    }
                }
            }

            @Override
            public void onLongClick(CameraProgressBar progressBar) {

            }

            @Override
            public void onLongClickUp(CameraProgressBar progressBar) {
            }

            @Override
            public void onPointerDown(float x, float y) {

            }

            @Override
            public void onZoom(boolean out) {

            }
        });
        // The confirm button stays hidden until a clip of the minimum length has been saved.
        iv_choice.setVisibility(View.GONE);
        setTakeButtonShow(true);
    }

    /****
     * 设置闪光灯是否开启
     *****/
    private void setCameraFlashState() {
        // Only updates the label and the selected state. The recorder's flash is switched
        // separately in onClick.
        if (isFlashEnable) {
            tv_flash.setSelected(true);
            tv_flash.setText("开启");
        } else {
            tv_flash.setSelected(false);
            tv_flash.setText("关闭");
        }
    }

    /******
     * 设置视频的时间
     ****/
    private void setVideoTime() {
        if (tv_redio_time != null) {
            // recordSecond holds milliseconds, not seconds, and is cast to int for formatting.
            tv_redio_time.setText(TimeFormat.stringForTime((int) recordSecond));
        }
    }

    /******
     * 显示或隐藏拍摄按钮和相机控制区域
     ****/
    private void setTakeButtonShow(boolean isShow) {
        if (isShow) {
            mProgressbar.setVisibility(View.VISIBLE);
            // The camera control row is shown only when the recorder reports flash support.
            rl_camera.setVisibility(mShortVideoRecorder.isFlashSupport() ? View.VISIBLE : View.GONE);
        } else {
            mProgressbar.setVisibility(View.GONE);
            rl_camera.setVisibility(View.GONE);
        }
    }


    /*****
     * 停止录制
     *****/
    private void stopRecorder() {
        // The flag is cleared before stopping, so the next tap on the progress bar starts a new
        // recording.
        isRecording = false;
        //结束当前片段录制
        mShortVideoRecorder.endSection();
        // endSection must come first so the current section is included in the concat.
        concat();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming and pausing the recorder with the activity releases the camera while the screen
        // is hidden.
        mShortVideoRecorder.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mShortVideoRecorder.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recorder is destroyed here, and the player is stopped only if initData got far
        // enough to create it.
        mShortVideoRecorder.destroy();
        if (playerManager != null) {
            playerManager.stopMedia();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // If a file path exists, close discards the recording and resets the screen for a new
            // take. Otherwise it simply leaves the screen.
            case R.id.iv_close:
                //已有录制文件时，删除本地录制的文件
                if (recorderPath != null) {
                    FileUtils.delteFiles(new File(recorderPath));
                    recorderPath = null;
                    mTv_tack.setVisibility(View.VISIBLE);
                    tv_redio_time.setVisibility(View.GONE);
                    recordSecond = 0;
                    setTakeButtonShow(true);
                    iv_choice.setVisibility(View.GONE);
                    playerManager.stopMedia();
                    // Clears the recorder's cached sections and restarts the camera preview, which
                    // onSaveVideoSuccess paused for playback.
                    mShortVideoRecorder.deleteAllSections();
                    mShortVideoRecorder.resume();
                } else {
                    finish();
                }
                break;
            case R.id.iv_choice:
                //完成
                playerManager.stopMedia();
                // A result intent carrying "video_path" is set only when a recording exists. The
                // screen finishes either way.
                if (recorderPath != null) {
                    Intent intent = new Intent();
                    intent.putExtra("video_path", recorderPath);
                    setResult(101, intent);
                }
                finish();
                break;
            case R.id.tv_flash:
                isFlashEnable = !isFlashEnable;
                // The flash state is toggled in this field and pushed to the recorder before the
                // label is refreshed.
                mShortVideoRecorder.setFlashEnabled(isFlashEnable);
                setCameraFlashState();
                break;
            case R.id.iv_facing:
                mShortVideoRecorder.switchCamera();
                break;
        }
    }

    @Override
    public void onReady() {
        Log.i("zft","onReady");
        // The UI work is posted to the UI thread because this callback touches views.
        runOnUiThread(() -> {
            // 录制准备就绪
            tv_flash.setVisibility(mShortVideoRecorder.isFlashSupport() ? View.VISIBLE : View.GONE);
            setCameraFlashState();
            iv_choice.setVisibility(View.GONE);
            rl_camera.setVisibility(View.VISIBLE);

            findViewById(R.id.take_photo).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_video_tips).setVisibility(View.VISIBLE);
            // The photo thumbnails are built only once the recorder reports ready.
            initPhotos();
        });
    }

    private void updateRecordingBtns(final boolean isRecording) {
        // Switching cameras is disabled while a section is recording and enabled again in
        // onRecordStopped.
        iv_facing.setEnabled(!isRecording);
    }

    @Override
    public void onError(final int code) {
        runOnUiThread(() -> ToastUtils.show(RecordActivity.this, code));
    }

    @Override
    public void onDurationTooShort() {
        runOnUiThread(() -> ToastUtils.show(RecordActivity.this, "该视频段太短了"));
    }

    @Override
    public void onRecordStarted() {
        Log.i("zft","record start time: " + System.currentTimeMillis());
    }

    @Override
    public void onSectionRecording(long sectionDurationMs, long videoDurationMs, int sectionCount) {
        Log.d("zft", "sectionDurationMs: " + sectionDurationMs + "; videoDurationMs: " + videoDurationMs + "; sectionCount: " + sectionCount);

        // Percentage of the maximum duration recorded so far. With the maximum of 5 * 60 * 1000 =
        // 300000 ms, a duration of 45000 ms gives 45000 * 100 / 300000 = 15.
        final int recordingPercentage = (int) (videoDurationMs * 100 / mRecordSetting.getMaxRecordDuration());
        final long recordingUpdateTime = System.currentTimeMillis();
        runOnUiThread(() -> {
            //视频录制的进度条
            if (mLastRecordingPercentageViewUpdateTime != 0 && recordingUpdateTime - mLastRecordingPercentageViewUpdateTime < 100) {
                return;
            }
            mLastRecordingPercentageViewUpdateTime = recordingUpdateTime;
            // The value is clamped so the bar never goes past its maximum of 100.
            mProgressbar.setProgress(recordingPercentage <= 100 ? recordingPercentage : 100);
            // The total duration in milliseconds is stored, and onSaveVideoSuccess later compares
            // it with MIN_RECORD_TIME.
            recordSecond = videoDurationMs;
            setVideoTime();
        });
    }

    @Override
    public void onSectionIncreased(long sectionDurationMs, long videoDurationMs, int sectionCount) {

    }

    @Override
    public void onSectionDecreased(long sectionDurationMs, long videoDurationMs, int sectionCount) {

    }

    @Override
    public void onRecordStopped() {
        Log.i("zft","record stop time: " + System.currentTimeMillis());
        runOnUiThread(() -> updateRecordingBtns(false));
    }

    @Override
    public void onRecordCompleted() {
        // Reaching the maximum duration stops and concatenates the recording just as a second tap
        // would.
        runOnUiThread(() -> {
            stopRecorder();
            ToastUtils.show(this, "已达到拍摄总时长");
        });
    }

    @Override
    public void onSaveVideoSuccess(final String filePath) {
        Log.i("zft","concat sections success filePath: " + filePath);
        runOnUiThread(() -> {
            // The dialog is dismissed and the bar reset whatever the duration, and the duration is
            // then checked.
            mProcessingDialog.dismiss();
            mProgressbar.reset();
            //当录制时间太小时，删除视频
            if (recordSecond < MIN_RECORD_TIME) {
                if (recorderPath != null) {
                    FileUtils.delteFiles(new File(recorderPath));
                    recorderPath = null;
                    recordSecond = 0;
                }
                mShortVideoRecorder.deleteAllSections();
                iv_close.setVisibility(View.VISIBLE);
                setTakeButtonShow(true);
            } else {
                // On a kept clip, the camera preview is paused and the saved file is played on the
                // same preview surface. The close and confirm buttons then let the user discard or
                // return it.
                setTakeButtonShow(false);
                mProgressbar.setVisibility(View.GONE);
                iv_close.setVisibility(View.VISIBLE);
                iv_choice.setVisibility(View.VISIBLE);
                mShortVideoRecorder.pause();

                playerManager.playMedia(preview.getHolder().getSurface(), recorderPath);


            }
            setVideoTime();
            Log.d("zft", "onSaveVideoSuccess:" + filePath);
        });
    }

    @Override
    public void onSaveVideoFailed(final int errorCode) {
        runOnUiThread(() -> {
            mProcessingDialog.dismiss();
            ToastUtils.show(RecordActivity.this, "视频录制失败: " + errorCode);
        });
    }

    @Override
    public void onSaveVideoCanceled() {
        // This is reached after the dialog's cancel listener has called cancelConcat.
        mProcessingDialog.dismiss();
    }

    @Override
    public void onProgressUpdate(final float percentage) {
        // The fraction is scaled to a whole percent for the dialog, so 0.42 becomes 42.
        runOnUiThread(() -> mProcessingDialog.setProgress((int) (100 * percentage)));
    }

    /**
     * All of the focus callbacks below are empty, so focus events cause no UI change.
     */
    @Override
    public void onAutoFocusStart() {
        // Do nothing.
    }

    @Override
    public void onAutoFocusStop() {
        // Do nothing.
    }

    @Override
    public void onManualFocusStart(boolean success) {
        // Do nothing.

    }

    @Override
    public void onManualFocusCancel() {
        // Do nothing.
    }

    @Override
    public void onManualFocusStop(boolean success) {
        // Do nothing.
    }

}
