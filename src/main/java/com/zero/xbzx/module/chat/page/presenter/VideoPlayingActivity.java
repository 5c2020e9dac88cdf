/*
 * Plays one video file on a TextureView through the shared MediaPlayerManager. The path comes from
 * the video_file_path extra, and playback starts only when the view's surface becomes available.
 * The progress layout is hidden once frames arrive.
 */
package com.zero.xbzx.module.chat.page.presenter;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;

import com.zero.xbzx.R;
import com.zero.xbzx.ui.chatview.takevideo.camera.MediaPlayerManager;

public class VideoPlayingActivity extends Activity {

    private String videoPath;
    private MediaPlayerManager player;
    private LinearLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_playing);

        player = MediaPlayerManager.getInstance(getApplication());
        videoPath = getIntent().getStringExtra("video_file_path");
        progressLayout = (LinearLayout) findViewById(R.id.video_progreee);
        TextureView textureView = (TextureView) findViewById(R.id.tv_video_play_textureView);
        textureView.setSurfaceTextureListener(surfaceListener);
    }

    /**
     * Destroying the surface stops and drops the player, so a later available surface fetches it
     * again before playing.
     */
    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (player == null) {
                player = MediaPlayerManager.getInstance(getApplication());
            }
            player.playMedia(new Surface(surface), videoPath);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (player != null) {
                player.stopMedia();
                player = null;
            }
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // Each new frame checks the progress layout, so it disappears with the first frame and
            // stays gone.
            if(progressLayout.isShown()) {
                progressLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback on pause but keeps the player reference; playback restarts only through a
        // new available surface.
        if (player != null) {
            player.stopMedia();
        }
    }

}
