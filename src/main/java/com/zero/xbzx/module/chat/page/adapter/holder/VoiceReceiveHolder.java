/*
 * Binds an incoming voice message to a chat row and plays it on tap. Each holder owns one
 * MediaPlayer, which bind registers with AudioPlayerManager under the row position so that a tap
 * can first pause other rows' players. showVoiceMessage sizes the bubble from the duration, labels
 * the rounded seconds, makes sure the audio is cached or downloading, and wires the click
 * listener. The listener then chooses between pausing, resuming and a fresh asynchronous play.
 * paused, playingPosition and animationDrawable are shared by the click listener and the player
 * callbacks, and they decide which action a tap takes.
 */
package com.zero.xbzx.module.chat.page.adapter.holder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.download.Downloader;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.util.DensityUtil;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.chat.page.helper.AudioPlayerManager;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.usercenter.avatar.AvatarProvider;
import com.zero.xbzx.ui.UIToast;
import com.zero.xbzx.ui.chatview.keyboard.utils.FileHelper;

import java.io.File;
import java.math.BigDecimal;

/**
 * 显示接收语音界面
 */
class VoiceReceiveHolder extends BaseHolder {
    private TextView contentView;
    private TextView lengthView;
    private ImageView voiceIcon;
    private ImageView avatarView;
    private AnimationDrawable animationDrawable;
    /**
     * Created once per holder and reused for every message the holder is bound to; playVoice
     * resets it before each new source.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean paused = false;
    /**
     * Row position of the last playVoice call. -1 means nothing has been played yet, and it
     * matches no adapter position. Together with paused, it tells a resume of the same row apart
     * from a new playback.
     */
    private int playingPosition = -1;
    private DisplayMetrics displayMetrics = DensityUtil.getDisplayMetrics();

    /**
     * 接收语音
     *
     * @param view 目前视图
     * @param context 上下文
     */
    VoiceReceiveHolder(View view, Context context) {
        super(view);
        contentView = view.findViewById(R.id.jmui_msg_content_recieve);
        voiceIcon = view.findViewById(R.id.jmui_voice_iv_recieve);
        lengthView = view.findViewById(R.id.receiv_voice_length);
        avatarView = view.findViewById(R.id.jmui_avatar_iv);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            if (audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
            } else {
                audioManager.setSpeakerphoneOn(false);
            }
        }
        // STREAM_RING is only the initial stream. playVoice switches to STREAM_MUSIC after each
        // reset and before prepareAsync, so that is the stream actual playback uses.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        // Returning false from the error listener makes MediaPlayer go on to call the completion
        // listener, if one has been set, which resets the player and the icon.
        mediaPlayer.setOnErrorListener(VoiceReceiveHolder::onError);
    }

    @Override
    void bind(AoMessage message, MessageActionListener listener, int position) {
        // Registers this row's player, icon and static frame with AudioPlayerManager under the
        // position, so pauseOthers can stop it from another row. The animationDrawable passed is
        // whatever the last tap set, which is null for a holder never tapped.
        AudioPlayerManager.getInstance().addPlayer(position, mediaPlayer, voiceIcon,
                animationDrawable, R.drawable.receive_3);
        showVoiceMessage(message, position);
    }


    private void showVoiceMessage(AoMessage message, int position) {

        int length = 0;

        if (message != null) {
            if (message.getAudioInfo() != null) {
                cacheAudio(message);
                // The duration string must parse as a number, or parseDouble throws. The bubble
                // width uses the duration truncated while the label rounds half up, so "3.7" gives
                // a width input of 3 and the label 4 plus the seconds symbol.
                length = (int) Double.parseDouble(message.getAudioInfo().getDuration());
                String voiceText = roundSeconds(Double.parseDouble(message.getAudioInfo()
                        .getDuration())) + AppInstance.getInstance().getContext()
                        .getString(R.string.jmui_symbol_second);
                lengthView.setText(voiceText);
                double vl = length;
                // The width in dp is a downward parabola in seconds, truncated to int before
                // scaling by density. 0 s gives 75 dp. 10 s gives -4 + 45.26 + 75.214 = 116.474,
                // so 116 dp, which is 348 px at density 3.0. The width peaks near 56 s at about
                // 203 dp.
                contentView.setWidth((int) ((int) ((-0.04 * vl * vl) + 4.526 * vl + 75.214)
                        * displayMetrics.density));
                contentView.setTag(position);
                contentView.setOnClickListener(new ReceiveVoiceClickListener(message, position));
            }
            Context context = AppInstance.getInstance().getContext();
            // 显示头像
            if ("10000000000".equals(message.getSender())) {
                ImageLoader.with(context).load(R.drawable.main_logo).into(avatarView);
            } else {
                int defResId = AppConfig.isStudentApp() ? R.drawable.common_student_header
                        : R.drawable.common_teacher_header;
                ImageLoader.with(context)
                        .load(AvatarProvider.getInstance().getLocalAvatar(AppConfig.isStudentApp() ?
                                message.getSender() : message.getRecevier()))
                        .placeholder(defResId)
                        .into(avatarView);
            }
        }
    }

    public static int roundSeconds(double seconds) {
        // Rounding mode 4 is BigDecimal.ROUND_HALF_UP, so 2.5 becomes 3 and 2.49 becomes 2. With
        // scale 0, toString yields plain digits for parseInt, which throws for values outside the
        // int range.
        return Integer.parseInt(new BigDecimal(seconds).setScale(0, 4).toString());
    }

    /**
     * 停止正在播放的语音
     *
     * @param voice 正在播放语音的ImageView
     */
    private void pauseVoice(ImageView voice) {
        // Only pauses: paused becomes true and playingPosition is unchanged, so the next tap on
        // the same row resumes with mediaPlayer.start() instead of reloading the source.
        voice.setImageResource(R.drawable.receive_3);
        mediaPlayer.pause();
        paused = true;
    }

    private void playVoice(final int pos, final AoMessage message) {
        playingPosition = pos;
        try {
            // reset returns the player to idle, so a new data source can be set even after an
            // earlier play or pause. The local path is used whenever it is non-empty; otherwise
            // the audio URL is streamed. Any exception on the way shows the file-not-found toast.
            mediaPlayer.reset();
            Logger.debug("voice_debug", "录音文件路径：" + message.getAudioInfo().getAudioUrl());
            if (!TextUtils.isEmpty(message.getAudioInfo().getLocalFilePath())) {
                mediaPlayer.setDataSource(Uri
                        .fromFile(new File(message.getAudioInfo().getLocalFilePath())).toString());
            } else {
                mediaPlayer.setDataSource(message.getAudioInfo().getAudioUrl());
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this::onPrepared);
            mediaPlayer.setOnCompletionListener(this::onCompletion);
        }catch(Exception e){
            UIToast.show(R.string.jmui_file_not_found_toast);
        }
    }

    /**
     * Runs once prepareAsync finishes. It starts the icon animation that the click listener
     * assigned just before calling playVoice, then starts playback.
     */
    private void onPrepared(MediaPlayer mp) {
        animationDrawable.start();
        mp.start();
    }

    private void onCompletion(MediaPlayer mp) {
        animationDrawable.stop();
        // reset together with paused = false means the next tap takes the playVoice path and
        // reloads the source; the icon goes back to the static frame.
        mp.reset();
        paused = false;
        voiceIcon.setImageResource(R.drawable.receive_3);
    }

    /**
     * 下载语音文件
     *
     */
    private void cacheAudio(AoMessage message) {
        if (message != null && message.getAudioInfo() != null) {
            // If the downloader already holds the file for the URL, its path is written into
            // AudioInfo and the message is saved, but only while the path is still empty.
            // Otherwise a download is started, and a later bind or tap records the path.
            if (Downloader.getInstance().isFileExists(message.getAudioInfo().getAudioUrl())) {
                // 语音文件已缓存，更新AudioInfo的本地路径字段即可
                if (TextUtils.isEmpty(message.getAudioInfo().getLocalFilePath())){
                    message.getAudioInfo()
                            .setLocalFilePath(Downloader.getInstance()
                                    .getFilePath(message.getAudioInfo().getAudioUrl()));
                    ChatMessageManager.getInstance().getMessageStore().saveMessage(message);
                }
            } else {
                // 语音文件未缓存，下载语音文件
                Downloader.getInstance().download(message.getAudioInfo().getAudioUrl());
            }
        }
    }


    private static boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * 点击接收语音监听器，点击时需要判断语音文件是否存在SD卡中，不存在需下载
     */
    public class ReceiveVoiceClickListener implements View.OnClickListener {
        private int position;
        private AoMessage message;

        ReceiveVoiceClickListener(AoMessage message, int position) {
            this.position = position;
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            // Only Voice messages react. The tap first asks AudioPlayerManager to pause every
            // other registered row, then reruns cacheAudio. A voice that is not yet downloaded
            // therefore starts downloading, while playVoice streams its URL.
            switch (message.getType()) {
                case Voice:
                    AudioPlayerManager.getInstance().pauseOthers(position);
                    cacheAudio(message);
                    // Without external storage the tap ends after the toast, but the other rows'
                    // players have already been paused.
                    if (!FileHelper.isSdCardExist()) {
                        UIToast.show(R.string.jmui_sdcard_not_exist_toast);
                        return;
                    }
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                    }
                    // A tap on the row that is currently playing swaps in the animation list so
                    // that animationDrawable refers to this row's drawable; pauseVoice then pauses
                    // and puts the static frame back.
                    if (mediaPlayer.isPlaying() && playingPosition == position) {
                        voiceIcon.setImageResource(R.drawable.voice_receive_anim_list);
                        animationDrawable = (AnimationDrawable) voiceIcon.getDrawable();
                        pauseVoice(voiceIcon);
                    } else {
                        // Both branches resume when this row was paused, and otherwise start a
                        // fresh playVoice. The second branch does the same inside a try that logs
                        // player state and argument exceptions, and it null-checks the drawable.
                        // Messages whose sender is the logged-in user take the first branch.
                        if (LoginPrefs.getUserName().equals(message.getSender())) {
                            voiceIcon.setImageResource(R.drawable.voice_receive_anim_list);
                            animationDrawable = (AnimationDrawable) voiceIcon.getDrawable();
                            if (paused && playingPosition == position) {
                                animationDrawable.start();
                                mediaPlayer.start();
                            } else {
                                playVoice(position, message);
                            }
                        } else {
                            try {
                                if (paused && playingPosition == position) {
                                    voiceIcon.setImageResource(R.drawable.voice_receive_anim_list);
                                    animationDrawable = (AnimationDrawable) voiceIcon.getDrawable();
                                    if (animationDrawable != null) {
                                        animationDrawable.start();
                                    }
                                    mediaPlayer.start();
                                } else {
                                    voiceIcon.setImageResource(R.drawable.voice_receive_anim_list);
                                    animationDrawable = (AnimationDrawable) voiceIcon.getDrawable();
                                    playVoice(position, message);
                                }
                            } catch (IllegalArgumentException | SecurityException
                                    | IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
