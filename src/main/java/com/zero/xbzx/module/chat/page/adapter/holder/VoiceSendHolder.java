/*
 * Binds an outgoing voice message to a chat row, keeps its delivery state, and plays it on tap.
 * bind loads the other party's avatar, lays out the bubble through showVoiceMessage, and sets the
 * resend button from the send state. It then either triggers a send or, for state 0, makes sure
 * the audio is available locally. Progress events from RefreshProgressHandler only matter when
 * they report completion for the bound message. Playback uses one MediaPlayer per holder,
 * registered with AudioPlayerManager, and paused, playingPosition and animationDrawable decide
 * whether a tap pauses, resumes or starts a fresh asynchronous play.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.download.Downloader;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.util.DensityUtil;
import com.zero.xbzx.common.util.NetworkUtil;
import com.zero.xbzx.module.chat.handler.RefreshProgressHandler;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.chat.page.helper.AudioPlayerManager;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.usercenter.avatar.AvatarProvider;
import com.zero.xbzx.ui.chatview.keyboard.utils.FileHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

class VoiceSendHolder extends BaseHolder {
    /**
     * Records messages that already had their single automatic online send, across all voice-send
     * holders. The set is weakly keyed, so unreachable messages drop out, and add returns true
     * only on the first insert of an equal message.
     */
    private static final Set<AoMessage> AUTO_RESENT = Collections.newSetFromMap(new WeakHashMap<>());
    private TextView contentView;
    private TextView lengthView;
    public ImageView voiceIcon;
    private ImageButton resendButton;
    private ImageView sendingView;
    private ImageView avatarView;
    private AnimationDrawable animationDrawable;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean paused = false;
    /**
     * Row position of the last playVoice call, and -1 before any playback. A tap resumes instead
     * of reloading only when paused is true and this value equals the tapped position.
     */
    private int playingPosition = -1;
    private DisplayMetrics displayMetrics = DensityUtil.getDisplayMetrics();
    private AoMessage message;

    /**
     * 发送语音
     *
     * @param v 目前视图
     * @param context 上下文
     */
    VoiceSendHolder(View v, Context context) {
        super(v);
        contentView = v.findViewById(R.id.jmui_msg_content);
        lengthView = v.findViewById(R.id.jmui_voice_length_tv);
        voiceIcon = v.findViewById(R.id.jmui_voice_iv);
        resendButton = v.findViewById(R.id.jmui_fail_resend_ib);
        sendingView = v.findViewById(R.id.jmui_sending_iv);

        Animation sendingAnim = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        sendingAnim.setInterpolator(lin);

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            if (audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
            } else {
                audioManager.setSpeakerphoneOn(false);
            }
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        mediaPlayer.setOnErrorListener(VoiceSendHolder::onError);
        avatarView = v.findViewById(R.id.jmui_avatar_iv);
        // The weak reference keeps the registered progress handler from holding a recycled holder
        // alive; once the holder is collected, its events are dropped.
        final WeakReference<VoiceSendHolder> holderRef = new WeakReference<>(this);
        RefreshProgressHandler.ProgressCallback callback = (msgId, progress) -> {
            VoiceSendHolder holder = holderRef.get();
            if (holder != null) {
                holder.onProgress(msgId, progress);
            }
        };
        // On the bus while the row is attached. Because the holder is rebound to other messages,
        // onProgress filters by the current message id.
        registerWhileAttached(new RefreshProgressHandler(callback));
    }

    private void onProgress(String msgId, double progress) {
        // Only completion of the bound message, progress exactly 1, changes the row, hiding the
        // spinner and the resend button. Intermediate values are ignored because this row shows no
        // percentage.
        if (msgId.equals(message.getId()) && progress == 1) {
            setSendingState(false);
        }
    }

    @Override
    void bind(AoMessage message, MessageActionListener listener, int position) {
        // Registers the player, icon and static frame under the row position, so
        // AudioPlayerManager.pauseOthers can pause it from other rows. The drawable passed is null
        // until a tap on this holder has set one.
        AudioPlayerManager.getInstance()
                .addPlayer(position, mediaPlayer, voiceIcon, animationDrawable, R.drawable.send_3);
        // bind dereferences message and its AudioInfo directly, so both must be non-null.
        this.message = message;
        int defResId = AppConfig.isStudentApp() ? R.drawable.common_teacher_header
                : R.drawable.common_student_header;
        String loadUrl;
        if (AppConfig.isStudentApp()) {
            loadUrl = message.getRecevier();
        } else {
            loadUrl = message.getSender();
        }
        // In the student app the other party is the receiver, otherwise the sender. When that id
        // is the logged-in user, the avatar comes from the login preferences. Otherwise it comes
        // from the AvatarProvider cache, and an empty entry triggers syncAvatar so a later bind
        // can show it. The placeholder is the teacher header in the student app and the student
        // header otherwise.
        String localAvatar = LoginPrefs.getUserAvatar();
        if (!TextUtils.equals(loadUrl, LoginPrefs.getUserName())) {
            localAvatar = AvatarProvider.getInstance().getLocalAvatar(loadUrl);
            if (TextUtils.isEmpty(localAvatar)) {//如果本地没有缓存，请求服务器接口，更新本地
                AvatarProvider.getInstance().syncAvatar(loadUrl);
            }
        }
        ImageLoader.with(AppInstance.getInstance().getContext()).load(localAvatar)
                .placeholder(defResId).into(avatarView);
        showVoiceMessage(position);
        // State 2 is what sendMessage writes when offline, so a row restored in that state shows
        // its resend button; any other state hides it.
        setSendingState(message.getSendState() == 2);
        // The resend lambda captures this bind's listener, but sendMessage reads the message field
        // at tap time, which holds the message of the latest bind.
        resendButton.setOnClickListener(v -> {
            sendMessage(listener);
        });
        // A non-zero state, state 2 included, triggers a send attempt only once while online, not on
        // every rebind; offline it is marked failed. State 0 only makes sure the audio is available
        // locally.
        if (message.getSendState() != 0) {
            // Offline, the || skips add, so the message is not recorded and still gets its one
            // automatic send when a later bind finds the network up.
            if (!NetworkUtil.isNetworkConnected() || AUTO_RESENT.add(message)) {
                sendMessage(listener);
            }
        } else {
            // 本地没有语音文件时缓存
            if (TextUtils.isEmpty(message.getAudioInfo().getLocalFilePath())) {
                cacheAudio();
            } else {
                // A recorded path whose file no longer exists also leads to cacheAudio, just like
                // an empty path.
                File localFile = new File(message.getAudioInfo().getLocalFilePath());
                if (!localFile.exists()) {
                    cacheAudio();
                }
            }

        }
    }

    /**
     * Offline, the row shows the resend button and the message is stored with state 2, so the
     * failed look survives rebinds. Online, the bound message is passed to
     * listener.onMessageClick.
     */
    private void sendMessage(MessageActionListener listener) {
        //发送消息
        if (!NetworkUtil.isNetworkConnected()) {
            setSendingState(true);
            message.setSendState(2);
            ChatMessageManager.getInstance().getMessageStore().saveMessage(message);
        } else {
            listener.onMessageClick(message);
        }
    }

    private void showVoiceMessage(int position) {
        // The duration must be a numeric string. The bubble width uses it truncated while the
        // label rounds half up, so "12.6" gives a width input of 12 and the label 13 followed by
        // the seconds symbol.
        int length = (int) Double.parseDouble(message.getAudioInfo().getDuration());
        String voiceText = roundSeconds(Double.parseDouble(message.getAudioInfo().getDuration()))
                + AppInstance.getInstance().getContext().getString(R.string.jmui_symbol_second);
        lengthView.setText(voiceText);
        double vl = length;
        // The dp width comes from a downward parabola, truncated before scaling by density. 12 s
        // gives -5.76 + 54.312 + 75.214 = 123.766, so 123 dp, or 246 px at density 2.0. 0 s gives
        // 75 dp.
        contentView.setWidth(
                (int) ((int) ((-0.04 * vl * vl) + 4.526 * vl + 75.214) * displayMetrics.density));
        contentView.setTag(position);
        // The listener carries the position, so the click handler can compare it with
        // playingPosition and pass it to pauseOthers.
        contentView.setOnClickListener(new SendVoiceClickListener(position));
    }


    public static int roundSeconds(double seconds) {
        BigDecimal b = new BigDecimal(seconds);
        // setScale(0, 4) uses BigDecimal.ROUND_HALF_UP, so 3.5 becomes 4 and 3.49 becomes 3.
        // toString of a scale-0 value is plain digits for parseInt.
        return Integer.parseInt(b.setScale(0, 4).toString());
    }

    /**
     * 停止正在播放的语音
     *
     * @param voice 正在播放语音的ImageView
     */
    private void pauseVoice(ImageView voice) {
        // Leaves playingPosition as it is and sets paused, so the next tap on this row resumes
        // with start() rather than reloading.
        voice.setImageResource(R.drawable.send_3);
        mediaPlayer.pause();
        paused = true;
    }


    private void playVoice(final int pos) {
        playingPosition = pos;
        try {
            mediaPlayer.reset();
            // The local file is used only when its path is non-empty and the file exists;
            // otherwise the audio URL is streamed. reset first returns the player to idle so a new
            // source can be set after earlier playback. STREAM_MUSIC then replaces the STREAM_RING
            // set in the constructor.
            if (!TextUtils.isEmpty(message.getAudioInfo().getLocalFilePath())
                    && new File(message.getAudioInfo().getLocalFilePath()).exists()) {
                mediaPlayer.setDataSource(Uri
                        .fromFile(new File(message.getAudioInfo().getLocalFilePath())).toString());
            } else {
                mediaPlayer.setDataSource(message.getAudioInfo().getAudioUrl());
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Asynchronous prepare; onPrepared starts playback once the local or remote source is
            // ready. Any exception here shows the file-not-found toast.
            mediaPlayer.setOnPreparedListener(this::onPrepared);
            mediaPlayer.setOnCompletionListener(this::onCompletion);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Context context = AppInstance.getInstance().getContext();
            Toast.makeText(context, R.string.jmui_file_not_found_toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the icon animation and then playback. It relies on the click listener having assigned
     * animationDrawable just before calling playVoice.
     */
    private void onPrepared(MediaPlayer mp) {
        animationDrawable.start();
        mp.start();
    }

    /**
     * reset with paused = false makes the next tap reload the source through playVoice; the icon
     * goes back to the static send frame.
     */
    private void onCompletion(MediaPlayer mp) {
        animationDrawable.stop();
        mp.reset();
        paused = false;
        voiceIcon.setImageResource(R.drawable.send_3);
    }

    /**
     * 设置语音发送状态的显示
     *
     * @param isSending true时显示重发按钮，false时隐藏重发按钮
     */
    private void setSendingState(boolean isSending) {
        // The spinner is always hidden, so any call ends the sending look; only the resend button
        // follows the flag.
        resendButton.setVisibility(isSending ? View.VISIBLE : View.GONE);
        sendingView.setVisibility(View.GONE);
    }

    /**
     * 缓存录音
     */
    private void cacheAudio() {
        if (message != null && message.getAudioInfo() != null) {
            // When the downloader already has the file for the URL, the path is recorded and the
            // message saved, but only while the path is still empty. Otherwise a download starts,
            // and a later bind picks up the path.
            if (Downloader.getInstance().isFileExists(message.getAudioInfo().getAudioUrl())) {
                // 语音文件已缓存，更新AudioInfo的本地路径字段即可
                if (TextUtils.isEmpty(message.getAudioInfo().getLocalFilePath())){
                    message.getAudioInfo()
                            .setLocalFilePath(Downloader.getInstance()
                                    .getFilePath(message.getAudioInfo().getAudioUrl()));
                    ChatMessageManager.getInstance().getMessageStore().saveMessage(message);
                }
            } else {
                Downloader.getInstance().download(message.getAudioInfo().getAudioUrl());
            }
        }
    }

    /**
     * Returning false makes MediaPlayer call the completion listener after an error, when one is
     * set, which resets the player and the icon.
     */
    private static boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * 点击发送语音监听器，点击时需要判断SD卡是否存在
     */
    public class SendVoiceClickListener implements View.OnClickListener {
        private int position;

        SendVoiceClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Only Voice messages react. Other rows' players are paused first, and without
            // external storage the tap stops after the toast.
            switch (message.getType()) {
                case Voice:
                    AudioPlayerManager.getInstance().pauseOthers(position);
                    if (!FileHelper.isSdCardExist()) {
                        Context context = AppInstance.getInstance().getContext();
                        Toast.makeText(context, R.string.jmui_sdcard_not_exist_toast,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                    }
                    // A tap on the row that is playing swaps in the animation list so that
                    // animationDrawable refers to it, then pauses; pauseVoice puts the static
                    // frame back.
                    if (mediaPlayer.isPlaying() && playingPosition == position) {
                        voiceIcon.setImageResource(R.drawable.voice_send_anim_list);
                        animationDrawable = (AnimationDrawable) voiceIcon.getDrawable();
                        pauseVoice(voiceIcon);
                    } else {
                        // A tap resumes when this row was paused and otherwise starts a fresh
                        // playVoice. The branch for other senders does the same inside a try that
                        // logs player state and argument exceptions, and it null-checks the
                        // drawable.
                        if (LoginPrefs.getUserName().equals(message.getSender())) {
                            voiceIcon.setImageResource(R.drawable.voice_send_anim_list);
                            animationDrawable = (AnimationDrawable) voiceIcon.getDrawable();
                            if (paused && playingPosition == position) {
                                animationDrawable.start();
                                mediaPlayer.start();
                            } else {
                                playVoice(position);
                            }
                        } else {
                            try {
                                if (paused && playingPosition == position) {
                                    voiceIcon.setImageResource(R.drawable.voice_send_anim_list);
                                    animationDrawable = (AnimationDrawable) voiceIcon.getDrawable();
                                    if (animationDrawable != null) {
                                        animationDrawable.start();
                                    }
                                    mediaPlayer.start();
                                } else {
                                    voiceIcon.setImageResource(R.drawable.voice_send_anim_list);
                                    animationDrawable = (AnimationDrawable) voiceIcon.getDrawable();
                                    playVoice(position);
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
