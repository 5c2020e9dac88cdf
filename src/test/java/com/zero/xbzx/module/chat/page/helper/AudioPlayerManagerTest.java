/*
 * Checks AudioPlayerManager's one-at-a-time rule with Robolectric's MediaPlayer shadow: two
 * players are started and registered by index with their icons, pauseOthers keeps only the given
 * index playing and resets the others' icons, and releaseAll releases every registered player.
 */
package com.zero.xbzx.module.chat.page.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.zero.xbzx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerManagerTest {

    private static MediaPlayer playing(String path) throws Exception {
        // The shadow player refuses a data source it has no media info for; 3000 is the clip
        // length in milliseconds and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        // Started before registration so that pausing can be seen as a change in isPlaying.
        player.start();
        return player;
    }

    /** Playing one voice message pauses the others (their icon back to still); leaving the chat stops what plays and releases every player. */
    @Test
    public void oneVoiceMessagePlaysAtATime() throws Exception {
        MediaPlayer first = playing("/sdcard/XBZX/media/a.amr"), second = playing("/sdcard/XBZX/media/b.amr");
        ImageView firstIcon = new ImageView(RuntimeEnvironment.getApplication());
        AudioPlayerManager manager = AudioPlayerManager.getInstance();
        manager.addPlayer(0, first, firstIcon, null, R.drawable.send_3);
        manager.addPlayer(1, second, new ImageView(RuntimeEnvironment.getApplication()), null, R.drawable.send_3);

        manager.pauseOthers(1);
        assertFalse(first.isPlaying());
        // The shadow records which resource the icon's drawable was built from, proving the paused
        // player's icon was reset to send_3.
        assertEquals(R.drawable.send_3, shadowOf(firstIcon.getDrawable()).getCreatedFromResId());
        assertTrue(second.isPlaying());

        manager.releaseAll();
        // END is the state a released MediaPlayer ends in.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }
}
