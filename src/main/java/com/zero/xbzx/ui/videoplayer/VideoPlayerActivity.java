/*
 * Plays one video: reads the video and thumbnail paths from the launching Intent's extras,
 * inflates the player layout, loads the thumbnail into a background image, then gives the video
 * path to the VideoPlayer. Playback is stopped when the activity is destroyed.
 */
package com.zero.xbzx.ui.videoplayer;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.ui.videoplayer.view.VideoPlayer;

/**
 * 播放视频的Activity
 */
public class VideoPlayerActivity extends BaseActivity<BaseViewDelegate, DataBinder> {
    private VideoPlayer videoPlayer;
    private ImageView iv_bg;
    private String videoPath;
    private String videoThumPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPath = getIntent().getStringExtra("video_file_path");
        videoThumPath = getIntent().getStringExtra("video_thumb_path");
        // initViews must run first, because initData uses videoPlayer, which is assigned only
        // there.
        initViews();
        initData();
    }

    @Override
    protected void showImmersive() {
        setImmerseColor(getResources().getColor(R.color.black_overlay));
    }

    private void initViews() {
        setContentView(com.zero.xbzx.R.layout.video_player_view);
        videoPlayer = (VideoPlayer) findViewById(R.id.videoPlayer);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        ImageLoader.with(this)
                .load(videoThumPath)
                .placeholder(R.drawable.img_question_placeholder)
                .into(iv_bg);
    }

    @Override
    protected void onDestroy() {
        // videoPlayer stays null unless initViews has run.
        if(videoPlayer != null) {
            // Stops playback before the base class tears the activity down.
            videoPlayer.stopMedia();
        }
        super.onDestroy();
    }

    private void initData() {
        // With a null or empty path, the player gets no data and only the thumbnail is shown.
        if(!TextUtils.isEmpty(videoPath)) {
            videoPlayer.setPlayData(new VideoPlayerItemInfo(1, videoPath));
        }
    }
}
