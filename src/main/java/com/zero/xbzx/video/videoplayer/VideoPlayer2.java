package com.zero.xbzx.video.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.View;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.ui.videoplayer.VideoPlayerActivity;

/**
 * Plays a chat video full screen in {@link VideoPlayerActivity}, opening from the tapped view.
 */
public final class VideoPlayer2 {

    private VideoPlayer2() {
    }

    /**
     * @param activity the current activity, or null to start from the application context
     * @param anchor   the tapped view the player grows from, or null
     * @param videoUrl local path or URL of the video; nothing happens when it is empty
     * @param thumbUrl local path or URL of the picture shown until playback starts
     */
    public static void play(Activity activity, View anchor, String videoUrl, String thumbUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        Context context = activity != null ? activity : AppInstance.getInstance().getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("video_file_path", videoUrl);
        intent.putExtra("video_thumb_path", thumbUrl);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (anchor != null && anchor.getWidth() > 0) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(anchor, 0, 0,
                    anchor.getWidth(), anchor.getHeight());
            activity.startActivity(intent, options.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }
}
