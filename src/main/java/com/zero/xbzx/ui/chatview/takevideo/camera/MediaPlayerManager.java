/*
 * Keeps at most one MediaPlayer in a process-wide singleton. playMedia releases the current player
 * and prepares a new one asynchronously. The prepared callback then starts the new player unless a
 * pause arrived while it was preparing. Before preparation, pauseMedia and resumeMedia only toggle
 * that pending pause; afterwards they pause or start the player directly. Both callbacks check
 * that their player is still the current one, so a player replaced by a later playMedia cannot
 * start or stop its successor.
 */
package com.zero.xbzx.ui.chatview.takevideo.camera;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

/**
 * One shared player for local or remote videos. Playing a new video stops the previous one; the
 * video loops until stopMedia, which is safe to call at any time.
 */
public class MediaPlayerManager {
    private static final String TAG = "MediaPlayerManager";
    /**
     * Created lazily on the first getInstance call, under the class lock.
     */
    private static MediaPlayerManager instance;

    private MediaPlayer player;
    /**
     * Whether the current player has finished async preparation. While it is false, pause and
     * resume requests are only recorded in pausePending.
     */
    private boolean prepared;
    private boolean pausePending;

    private MediaPlayerManager() {
    }

    public static synchronized MediaPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new MediaPlayerManager();
        }
        return instance;
    }

    public void playMedia(Surface surface, String path) {
        // Stopping first keeps at most one live player.
        stopMedia();
        MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        prepared = false;
        pausePending = false;
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(mp -> {
                // Ignores a late prepare from a player that a newer playMedia or a stopMedia has
                // already replaced.
                if (player != mp) {
                    return;
                }
                prepared = true;
                if (!pausePending) {
                    mp.start();
                }
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Log.w(TAG, "playback error " + what + "/" + extra + " for " + path);
                if (player == mp) {
                    stopMedia();
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // a completion listener.
                return true;
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + path, e);
            // player already points at the new instance here, so this releases it.
            stopMedia();
        }
    }

    public void pauseMedia() {
        if (player != null && !prepared) {
            pausePending = true;
            return;
        }
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void resumeMedia() {
        if (player != null && !prepared) {
            pausePending = false;
            return;
        }
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stopMedia() {
        MediaPlayer mediaPlayer = player;
        // Cleared before stopping, so listeners of the released player no longer match player and
        // do nothing.
        player = null;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignore) {
                // not prepared yet
            }
            // The player is released even when stop threw.
            mediaPlayer.release();
        }
    }
}
