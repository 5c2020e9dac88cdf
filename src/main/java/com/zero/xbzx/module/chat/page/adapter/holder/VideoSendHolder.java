/*
 * Binds a row that shows a video the user sends: avatar, thumbnail, upload progress, a resend
 * button and tap-to-play. The constructor registers a progress handler that feeds onProgress while
 * the row is attached. onProgress matches events against the message stored by bind, so bind is
 * expected to have run before events for the row arrive. setSendingState and onProgress share the
 * resend, play, spinner and percent views, and the static AUTO_RESENT set, shared across all
 * instances, limits automatic online submissions to one per message.
 */
package com.zero.xbzx.module.chat.page.adapter.holder;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.VideoInfo;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.permission.PermissionHelper;
import com.zero.xbzx.common.mvp.permission.PermissionResultListener;
import com.zero.xbzx.common.util.NetworkUtil;
import com.zero.xbzx.module.chat.handler.RefreshProgressHandler;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.usercenter.avatar.AvatarProvider;
import com.zero.xbzx.ui.UIToast;
import com.zero.xbzx.ui.chatview.keyboard.utils.FileHelper;
import com.zero.xbzx.video.videoplayer.VideoPlayer2;
import com.zero.xbzx.app.AppConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

class VideoSendHolder extends BaseHolder {

    /**
     * Weak keys mean a message drops out once it is otherwise unreachable. Membership follows
     * AoMessage's equals and hashCode.
     */
    private static final Set<AoMessage> AUTO_RESENT = Collections.newSetFromMap(new WeakHashMap<>());

    private Context context;

    private ImageView pictureView;
    private View playButton;
    private TextView progressView;
    private ImageView sendingView;
    private ImageView resendView;
    private TextView durationView;
    private ImageView avatarView;
    /**
     * Message of the current binding, replaced on each bind and read by onProgress and resend.
     */
    private AoMessage message;

    VideoSendHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        avatarView = itemView.findViewById(R.id.jmui_avatar_iv);
        pictureView = itemView.findViewById(R.id.jmui_picture_iv);
        playButton = itemView.findViewById(R.id.message_item_video_play);
        progressView = (TextView) itemView.findViewById(R.id.jmui_progress_tv);
        sendingView = (ImageView) itemView.findViewById(R.id.jmui_sending_iv);
        resendView = (ImageView) itemView.findViewById(R.id.jmui_fail_resend_ib);
        durationView = (TextView) itemView.findViewById(R.id.jmui_video_length_tv);

        // Each holder's progress handler is on the bus while its row is attached. Events for all
        // messages reach it, and onProgress filters them by the bound message id.
        final WeakReference<VideoSendHolder> holderRef = new WeakReference<>(this);
        // The callback holds the holder only weakly, so the registered handler does not keep it
        // reachable. Once the holder is collected, events are dropped.
        RefreshProgressHandler.ProgressCallback progressCallback = (messageId, progress) -> {
            VideoSendHolder holder = holderRef.get();
            if (holder != null) {
                holder.onProgress(messageId, progress);
            }
        };
        registerWhileAttached(new RefreshProgressHandler(progressCallback));
    }

    private void onProgress(String messageId, double progress) {
        if (messageId.equals(message.getId())) {

            // A progress of exactly 1 ends the upload view: play is shown, and the spinner,
            // percent and resend are hidden. Below that, the percent is truncated: 0.427 gives
            // (int) 42.7 = 42, shown as "42%".
            if (progress == 1) {
                setSendingState(false);
            } else {
                resendView.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                sendingView.setVisibility(View.VISIBLE);

                progressView.setVisibility(View.VISIBLE);

                progressView.setText((int) (progress * 100) + "%");
            }
        }
    }

    @Override
    void bind(AoMessage msg, MessageActionListener listener, int position) {
        this.message = msg;
        // The avatar id is the receiver in the student app and the sender otherwise. If that id is
        // the logged-in user, the own stored avatar is used; otherwise the cached one is used,
        // with a sync requested when none is cached.
        int defaultIcon = AppConfig.isStudentApp() ? R.drawable.common_teacher_header : R.drawable.common_student_header;

        String reid = AppConfig.isStudentApp() ? msg.getRecevier() : msg.getSender();
        String url = LoginPrefs.getUserAvatar();
        if (!TextUtils.equals(reid, LoginPrefs.getUserName())) {
            url = AvatarProvider.getInstance().getLocalAvatar(reid);
            if (TextUtils.isEmpty(url)) {
                AvatarProvider.getInstance().syncAvatar(reid);
            }
        }
        ImageLoader.with(AppInstance.getInstance().getContext()).load(url)
                .placeholder(defaultIcon)
                .into(avatarView);

        VideoInfo videoInfo = msg.getVideoInfo();


        // Thumbnail sources are tried in order: the local thumbnail file, then the remote
        // thumbnail url, then an empty Uri. videoInfo must be non-null here.
        Uri videoUri = !TextUtils.isEmpty(videoInfo.getLocalThumbPath()) ? Uri.fromFile(new File(videoInfo.getLocalThumbPath())) :
                (!TextUtils.isEmpty(videoInfo.getThumbUrl()) ? Uri.parse(videoInfo.getThumbUrl()) : Uri.parse(""));
        ImageLoader.with(context)
                .load(videoUri)
                .placeholder(R.drawable.img_question_placeholder).into(pictureView);
        pictureView.setOnClickListener(new VideoClickListener(videoInfo, position));
        playButton.setOnClickListener(new VideoClickListener(videoInfo, position));


        // Shows the resend button only for state 2. It also resets the play, spinner and percent
        // views that a recycled row may have left from onProgress.
        setSendingState(msg.getSendState() == 2);//2为发送失败
        resendView.setOnClickListener(view -> onResendClick(listener, view));

        // Offline, resend marks the message failed; online it is submitted automatically only once,
        // not on every rebind.
        if (msg.getSendState() != 0 && (!NetworkUtil.isNetworkConnected() || AUTO_RESENT.add(msg))) {//未成功或者失败的消息自动重发一次
            // Short-circuit evaluation means offline binds never add to AUTO_RESENT, so a later
            // online bind still gets its single automatic submission.
            resend(listener);
        }

    }

    private void onResendClick(MessageActionListener listener, View view) {

        resend(listener);
    }

    /**
     * Offline, marks the message failed (state 2), stores it and shows the resend button. Online,
     * hands it to listener.onMessageClick.
     */
    private void resend(MessageActionListener listener) {
        if (!NetworkUtil.isNetworkConnected()) {
            setSendingState(true);
            message.setSendState(2);
            ChatMessageManager.getInstance().getMessageStore().saveMessage(message);
        } else {
            listener.onMessageClick(message);
        }
    }

    /**
     * The flag only decides the resend button's visibility; play is always shown, and the spinner
     * and percent are always hidden. Callers pass true for a failed or offline message and false
     * when progress reaches 1.
     */
    private void setSendingState(boolean sending) {
        resendView.setVisibility(sending ? View.VISIBLE : View.GONE);
        playButton.setVisibility(View.VISIBLE);
        sendingView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }




    /**
     * Built on each bind for the thumbnail and the play button; only those two ids start playback.
     */
    public class VideoClickListener implements View.OnClickListener {
        private int position;
        private VideoInfo videoInfo;

        VideoClickListener(VideoInfo videoInfo, int position) {
            this.position = position;
            this.videoInfo = videoInfo;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.jmui_picture_iv:
                case R.id.message_item_video_play:
                    if (!FileHelper.isSdCardExist()) {
                        Toast.makeText(AppInstance.getInstance().getContext(), R.string.jmui_sdcard_not_exist_toast, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String videoUrl = videoInfo.getVideoUrl();

                    // A local copy of the video replaces the remote url when its file still
                    // exists. The thumbnail passed to the player likewise prefers the local
                    // thumbnail path.
                    String local = videoInfo.getLocalVideoPath();
                    if (!TextUtils.isEmpty(local) && new File(local).exists()) {
                        videoUrl = local;
                    }

                    if (TextUtils.isEmpty(videoUrl)) {
                        UIToast.show("视频地址无效！");
                        return;
                    }
                    // With both storage permissions granted, the video plays at once, anchored on
                    // playButton. Otherwise the top activity, cast to BaseActivity, requests them,
                    // and with no top activity the tap does nothing.
                    if (PermissionHelper.hasPermissions(AppInstance.getInstance().getContext(),
                            new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                                    "android.permission.WRITE_EXTERNAL_STORAGE"})) {
                        VideoPlayer2.play(ActivityStack.getInstance().getTopActivity(), playButton,
                                videoUrl, TextUtils.isEmpty(videoInfo.getLocalThumbPath()) ? videoInfo.getThumbUrl() : videoInfo.getLocalThumbPath());
                    } else {
                        BaseActivity activity = (BaseActivity) ActivityStack.getInstance().getTopActivity();
                        if (activity != null) {
                            activity.requestPermission("播放视频需要文件读写权限，是否允许?",
                                    new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                                            "android.permission.WRITE_EXTERNAL_STORAGE"},
                                    new PermissionResultListener() {
                                        @Override
                                        public void onGetPermission() {
                                            // The source is decided again at grant time, so a
                                            // local file deleted in the meantime falls back to the
                                            // remote url.
                                            VideoPlayer2.play(ActivityStack.getInstance().getTopActivity(), playButton,
                                                    !TextUtils.isEmpty(local) && new File(local).exists() ? local : videoInfo.getVideoUrl(),
                                                    TextUtils.isEmpty(videoInfo.getLocalThumbPath()) ? videoInfo.getThumbUrl() : videoInfo.getLocalThumbPath());
                                        }

                                        @Override
                                        public void onPermissionDenied() {
                                            Toast.makeText(AppInstance.getInstance().getContext(), "没有相关权限，播放失败！", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
