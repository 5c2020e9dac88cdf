/*
 * Keeps one shared registry of audio players, keyed by an int position. Each entry is stored with
 * its image view, its running animation and the image to show when idle. Callers register a player
 * with addPlayer and can then pause every other entry or all of them, which also stops each
 * animation and restores its idle image. releaseAll stops and releases every player and empties
 * the registry.
 */
package com.zero.xbzx.module.chat.page.helper;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.zero.xbzx.common.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 音频PlayerManager
 */

public class AudioPlayerManager {

  private static final AudioPlayerManager instance = new AudioPlayerManager();

  /**
   * Calling addPlayer again with the same position replaces the earlier entry.
   */
  @SuppressLint("UseSparseArrays")
  private Map<Integer, PlayerEntry> players = new HashMap<>();

  private AudioPlayerManager() {

  }

  public static AudioPlayerManager getInstance() {
    return instance;
  }

  public void addPlayer(int position, MediaPlayer player, ImageView view, AnimationDrawable animation, int imageResId) {
    PlayerEntry playerEntry = new PlayerEntry(player, view, animation, imageResId);
    players.put(position, playerEntry);
  }

  /**
   * Resets every entry whose key differs from position. For example, with keys 0, 2 and 5 and
   * position 2, only entries 0 and 5 are reset.
   */
  public void pauseOthers(int position) {
    for (Integer key : players.keySet()) {
      if (key != position) {
        players.get(key).reset();
      }
    }
  }

  public void pauseAll() {
    for (Integer key : players.keySet()) {
      players.get(key).reset();
    }
  }

  /**
   * Players that are playing at call time are stopped; every player is released and the map is
   * cleared.
   */
  public void releaseAll() {
    for (Integer key : players.keySet()) {
      MediaPlayer player = players.get(key).player;
      if (player != null) {
        if (player.isPlaying()) {
          player.stop();
        }
        player.release();
      }
    }
    // Clearing the map after the release means pauseOthers and pauseAll no longer reach the
    // released players.
    players.clear();
  }


  /**
   * Groups a player with the view and animation that show its playing state.
   */
  class PlayerEntry {
    private MediaPlayer player;
    private ImageView view;
    private AnimationDrawable animation;
    @DrawableRes
    private int imageResId;

    PlayerEntry(MediaPlayer player, ImageView mIvAnimation, AnimationDrawable animation, @DrawableRes int imageResId) {
      this.player = player;
      this.view = mIvAnimation;
      this.animation = animation;
      this.imageResId = imageResId;
    }

    /**
     * Pauses rather than stops, so the player keeps its position. An IllegalStateException from
     * the player is logged and ignored, so the animation is still stopped and the idle image still
     * restored.
     */
    void reset() {
      try {
        if (player.isPlaying()) {
          player.pause();
        }
      } catch (IllegalStateException e) {
        Logger.debug("AudioPlayerManager", e.getMessage());
      }

      if (animation != null && animation.isRunning()) {
        animation.stop();
      }

      if (view != null) {
        view.setImageResource(imageResId);
      }
    }
  }
}
