/*
 * Runs a shoot, review and return cycle around VideoRecord. resultPath is the pivot: null means
 * shooting, and non-null means a file is under review, which onShutterClick, onResume and confirm
 * all check. Photos come from the preview TextureView's bitmap. Videos start and stop on shutter
 * taps and come back through onSuccess, which either drops a take shorter than one second or shows
 * it for review with playback on playView. cameraReady follows onReady and notAvailable and is
 * cleared whenever the preview pauses. onDestroy deletes any unconfirmed file.
 */
package com.zero.xbzx.ui.chatview.takevideo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.ui.RoundImageView;
import com.zero.xbzx.ui.UIToast;
import com.zero.xbzx.ui.chatview.TimeFormat;
import com.zero.xbzx.ui.chatview.takevideo.camera.CameraProgressBar;
import com.zero.xbzx.ui.chatview.takevideo.camera.MediaPlayerManager;
import com.zero.xbzx.ui.chatview.takevideo.utils.FileUtils;
import com.zero.xbzx.ui.chatview.video.VideoRecord;
import com.zero.xbzx.ui.chatview.video.model.VideoRecordImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Camera screen on the Camera2 recorder ({@link VideoRecordImpl}). Extra "takeType" 0 takes a
 * photo and returns result code 100 with "take_photo"; 1 records a video and returns 101 with
 * "video_path", like {@link RecordActivity}. In video mode up to three reference images
 * ({@link RecordActivity#EXTRA_KEY_IMAGE_URIS}) are shown as thumbnails that open full screen.
 * The shot is reviewed first: retake discards it, confirm returns it.
 */
public class CameraActivity extends AppCompatActivity implements VideoRecord.Callback {
    public static final int RESULT_PHOTO = 100;
    public static final int RESULT_VIDEO = 101;
    /**
     * Five minutes; onProgress maps elapsed time onto the shutter's 0–100 ring against it, e.g. 90
     * s gives 90000*100/300000 = 30.
     */
    private static final long MAX_RECORD_TIME = 5 * 60 * 1000;
    /**
     * onSuccess drops takes shorter than one second.
     */
    private static final long MIN_RECORD_TIME = 1000;

    private boolean videoMode;
    private VideoRecord videoRecord;
    private TextureView cameraView;
    private TextureView playView;
    private ImageView photoView;
    private CameraProgressBar shutter;
    private TextView timeView;
    private TextView tipView;
    private View retakeView;
    private View confirmView;
    private MediaPlayerManager player;

    /**
     * Tracks foreground state so retake restarts the preview only while the activity is resumed.
     */
    private boolean resumed;
    /**
     * Set by onReady and cleared by notAvailable and on every preview pause; shutter taps are
     * ignored while it is false.
     */
    private boolean cameraReady;
    /**
     * The last elapsed time from onProgress, which onSuccess uses to judge how long the take was.
     */
    private long recordTime;
    /** The file under review, or null while shooting. */
    private String resultPath;
    /**
     * Set just before the result is returned so that onDestroy keeps the file instead of deleting
     * it.
     */
    private boolean confirmed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera);
        // Without a camera the screen closes before the recorder is built, so the later lifecycle
        // methods find videoRecord null and skip it.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            UIToast.show(R.string.ui_camera_unavailable);
            finish();
            return;
        }
        // Any value other than 1, including a missing extra, means photo mode.
        videoMode = getIntent().getIntExtra("takeType", 0) == 1;
        player = MediaPlayerManager.getInstance(getApplication());

        cameraView = findViewById(R.id.texture_camera);
        playView = findViewById(R.id.texture_play);
        photoView = findViewById(R.id.iv_camera_photo);
        shutter = findViewById(R.id.pb_camera);
        timeView = findViewById(R.id.tv_camera_time);
        tipView = findViewById(R.id.tv_camera_tip);
        retakeView = findViewById(R.id.tv_camera_retake);
        confirmView = findViewById(R.id.tv_camera_confirm);
        tipView.setText(videoMode ? R.string.ui_camera_tip_video : R.string.ui_camera_tip_photo);

        findViewById(R.id.tv_camera_close).setOnClickListener(v -> onCloseClick());
        retakeView.setOnClickListener(v -> retake());
        confirmView.setOnClickListener(v -> confirm());
        // Only plain taps are handled; the long-press, pointer and zoom callbacks do nothing.
        shutter.setMaxProgress(100);
        shutter.setOnProgressTouchListener(new CameraProgressBar.OnProgressTouchListener() {
            @Override
            public void onClick(CameraProgressBar progressBar) {
                onShutterClick();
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
        if (videoMode) {
            showReferenceImages(getIntent().getStringArrayListExtra(RecordActivity.EXTRA_KEY_IMAGE_URIS));
        }

        videoRecord = new VideoRecordImpl(this);
        videoRecord.prepare(cameraView);
    }

    private void showReferenceImages(List<String> urls) {
        // No strip is shown when the extra is missing or empty.
        if (urls == null || urls.isEmpty()) {
            return;
        }
        LinearLayout strip = findViewById(R.id.ll_camera_refs);
        ImageView detail = findViewById(R.id.iv_camera_ref_detail);
        detail.setOnClickListener(v -> v.setVisibility(View.GONE));
        // Thumbnails are 1.5 times the launcher icon size and spaced by an eighth of that, e.g. a
        // 48 px icon gives 72 px thumbnails 9 px apart.
        int size = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size) * 3 / 2;
        // Only the first three URLs are shown; any further entries are ignored.
        for (int i = 0; i < urls.size() && i < 3; i++) {
            final String url = urls.get(i);
            RoundImageView thumb = new RoundImageView(this);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = size / 8;
            strip.addView(thumb, lp);
            ImageLoader.with(this).load(url).into(thumb);
            thumb.setOnClickListener(v -> {
                ImageLoader.with(this).load(url).into(detail);
                detail.setVisibility(View.VISIBLE);
            });
        }
        strip.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // While a result is under review the preview stays paused, so returning from the
        // background does not restart the camera behind it.
        if (videoRecord != null && resultPath == null) {
            videoRecord.onResume();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        if (videoRecord != null) {
            if (videoRecord.isRecording()) {
                // Leaving the screen ends the take; it comes back for review.
                videoRecord.stop();
            }
            videoRecord.onPause();
        }
        // After a resume the recorder must report onReady again before the shutter works.
        cameraReady = false;
        if (player != null) {
            player.stopMedia();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (videoRecord != null) {
            videoRecord.onDestroy();
        }
        // A reviewed but unconfirmed file is deleted when the screen goes away; a confirmed file
        // is left for the caller.
        if (!confirmed && resultPath != null) {
            FileUtils.delteFiles(new File(resultPath));
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button.
        onCloseClick();
    }

    private void onCloseClick() {
        if (videoRecord != null && videoRecord.isRecording()) {
            videoRecord.stop();
        }
        // With a shot under review, close means retake and the screen stays open; otherwise the
        // screen finishes.
        if (resultPath != null) {
            retake();
        } else {
            finish();
        }
    }

    private void onShutterClick() {
        // Taps are ignored until the recorder reports ready, and while a shot is under review.
        if (!cameraReady || resultPath != null) {
            return;
        }
        if (!videoMode) {
            takePhoto();
        } else if (videoRecord.isRecording()) {
            videoRecord.stop();
        } else {
            // Reset so that a take with no onProgress call counts as zero length and is dropped as
            // too short.
            recordTime = 0;
            videoRecord.start(FileUtils.getUploadVideoFile(this));
            // Checked right after start so the timer and tip change only when recording really
            // began.
            if (!videoRecord.isRecording()) {
                // The camera has not opened yet.
                return;
            }
            timeView.setText(TimeFormat.stringForTime(0));
            timeView.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Saves the current preview frame as the photo.
     */
    private void takePhoto() {
        Bitmap frame = cameraView.getBitmap();
        // getBitmap gives null when the preview surface is not available yet, which ends in the
        // failure toast.
        if (frame == null) {
            UIToast.show(R.string.ui_camera_save_failed);
            return;
        }
        String path = FileUtils.getUploadPhotoFile(this);
        // On a write error the screen stays in shooting mode and no review starts.
        try (FileOutputStream out = new FileOutputStream(path)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            UIToast.show(R.string.ui_camera_save_failed);
            return;
        }
        // The still image covers the preview, which is paused next so the review shows a fixed
        // frame.
        photoView.setImageBitmap(frame);
        photoView.setVisibility(View.VISIBLE);
        videoRecord.onPause();
        cameraReady = false;
        showReview(path);
    }

    private void showReview(String path) {
        // Setting resultPath puts the screen into review: from now on shutter taps and onResume
        // leave the camera alone.
        resultPath = path;
        shutter.setVisibility(View.GONE);
        tipView.setVisibility(View.INVISIBLE);
        retakeView.setVisibility(View.VISIBLE);
        confirmView.setVisibility(View.VISIBLE);
    }

    private void retake() {
        if (player != null) {
            // Playback stops before the file it reads is deleted.
            player.stopMedia();
        }
        if (resultPath != null) {
            FileUtils.delteFiles(new File(resultPath));
            resultPath = null;
        }
        photoView.setVisibility(View.GONE);
        playView.setVisibility(View.GONE);
        retakeView.setVisibility(View.GONE);
        confirmView.setVisibility(View.GONE);
        timeView.setVisibility(View.GONE);
        // Empties the progress ring for the next take.
        shutter.reset();
        shutter.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.VISIBLE);
        // If the activity is paused, onResume restarts the preview instead, since resultPath is
        // now null.
        if (resumed) {
            videoRecord.onResume();
        }
    }

    private void confirm() {
        // Nothing is returned unless a shot is under review.
        if (resultPath == null) {
            return;
        }
        // Set before finish so onDestroy does not delete the returned file.
        confirmed = true;
        if (player != null) {
            player.stopMedia();
        }
        Intent data = new Intent();
        if (videoMode) {
            data.putExtra("video_path", resultPath);
            setResult(RESULT_VIDEO, data);
        } else {
            data.putExtra("take_photo", resultPath);
            setResult(RESULT_PHOTO, data);
        }
        finish();
    }

    @Override
    public void onReady() {
        cameraReady = true;
    }

    @Override
    public void notAvailable() {
        cameraReady = false;
    }

    @Override
    public void onProgress(long time) {
        recordTime = time;
        // The long-to-int cast holds easily, since five minutes is 300000 ms.
        timeView.setText(TimeFormat.stringForTime((int) time));
        // Capped at 100, so times beyond MAX_RECORD_TIME keep the ring full.
        shutter.setProgress((int) Math.min(100, time * 100 / MAX_RECORD_TIME));
    }

    @Override
    public void onSuccess(String path) {
        // Shows the final length from the last onProgress value.
        timeView.setText(TimeFormat.stringForTime((int) recordTime));
        // The preview pauses in both branches; retake resumes it later.
        videoRecord.onPause();
        cameraReady = false;
        if (recordTime < MIN_RECORD_TIME) {
            UIToast.show(R.string.ui_camera_too_short);
            // Stored so retake can delete the file; until then resultPath being set also blocks
            // the shutter.
            resultPath = path;
            // Deletes the short take once the recorder has let go of it.
            cameraView.postDelayed(this::retake, 800);
            return;
        }
        showReview(path);
        // The recorder thread finishes the file shortly after stop.
        playView.setVisibility(View.VISIBLE);
        playView.postDelayed(this::playResult, 800);
    }

    private void playResult() {
        // The delayed call can run after a retake has cleared resultPath or while the activity is
        // finishing; in both cases playback is skipped.
        if (resultPath == null || isFinishing()) {
            return;
        }
        // Plays at once if the TextureView's surface already exists; otherwise the listener below
        // waits for it.
        if (playView.isAvailable()) {
            player.playMedia(new Surface(playView.getSurfaceTexture()), resultPath);
            return;
        }
        playView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Checked again because a retake may clear the result before the surface arrives.
                if (resultPath != null) {
                    player.playMedia(new Surface(surface), resultPath);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                player.stopMedia();
                // Returning true lets the TextureView release the surface texture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }
}
