/*
 * Puts a full-size TextureView under a centred ProgressBar and plays through the shared
 * MediaPlayerManager. Playback begins only when a video from setPlayData and a Surface from
 * onSurfaceTextureAvailable both exist, and whichever arrives last triggers it, so the calls may
 * come in either order. Destroying the texture stops the player and releases the Surface, and a
 * later available texture starts the stored video again.
 */
package com.zero.xbzx.ui.videoplayer.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zero.xbzx.ui.chatview.takevideo.camera.MediaPlayerManager;
import com.zero.xbzx.ui.videoplayer.VideoPlayerItemInfo;

/**
 * Video view on the shared {@link MediaPlayerManager}: plays the given video in a loop once its
 * surface is ready, with a spinner until the first frame. A tap pauses or resumes.
 */
public class VideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    private final TextureView textureView;
    private final ProgressBar loadingView;
    private final MediaPlayerManager player;
    private VideoPlayerItemInfo item;
    private Surface surface;

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = MediaPlayerManager.getInstance(context.getApplicationContext());
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The tap decides by asking the player whether it is playing, so it also toggles media
        // that this view did not start.
        setOnClickListener(v -> {
            if (player.isPlaying()) {
                player.pauseMedia();
            } else {
                player.resumeMedia();
            }
        });
    }

    /**
     * The spinner shows on every call and stays up until the first frame reaches the texture or
     * stopMedia hides it. A call made before the surface exists only stores the item.
     */
    public void setPlayData(VideoPlayerItemInfo item) {
        this.item = item;
        loadingView.setVisibility(VISIBLE);
        startIfReady();
    }

    public void stopMedia() {
        player.stopMedia();
        loadingView.setVisibility(GONE);
    }

    private void startIfReady() {
        // Both are required; this runs from setPlayData and from onSurfaceTextureAvailable.
        if (item != null && surface != null) {
            player.playMedia(surface, item.getUrl());
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The Surface wraps the new texture and is kept until onSurfaceTextureDestroyed releases
        // it.
        surface = new Surface(texture);
        startIfReady();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Stopping before the release means playback no longer targets the surface when it is
        // released.
        player.stopMedia();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        // The first frame hides the spinner; later frames find it already gone and change nothing.
        if (loadingView.getVisibility() == VISIBLE) {
            loadingView.setVisibility(GONE);
        }
    }
}
