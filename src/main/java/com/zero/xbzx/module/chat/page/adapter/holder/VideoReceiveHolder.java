/*
 * Binds a row that shows a video received from the other party: a thumbnail with tap-to-play, plus
 * an avatar. bind only forwards to showVideo, which loads the images and attaches a
 * VideoClickListener to the thumbnail and the play button. On a tap, the listener checks storage,
 * the url and read/write permissions before starting VideoPlayer2 from the top activity, asking
 * for permission first when needed.
 */
package com.zero.xbzx.module.chat.page.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.VideoInfo;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.permission.PermissionHelper;
import com.zero.xbzx.common.mvp.permission.PermissionResultListener;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.usercenter.avatar.AvatarProvider;
import com.zero.xbzx.ui.UIToast;
import com.zero.xbzx.ui.chatview.keyboard.utils.FileHelper;
import com.zero.xbzx.video.videoplayer.VideoPlayer2;

//对方发过来的视频
class VideoReceiveHolder extends BaseHolder {

    /**
     * Context passed in by the creator, used for the thumbnail load and for the missing-storage
     * toast text.
     */
    private Context context;

    private ImageView pictureView;
    private View playButton;

    private TextView durationView;
    private ImageView avatarView;

    public VideoReceiveHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        avatarView = itemView.findViewById(R.id.jmui_avatar_iv);
        pictureView = itemView.findViewById(R.id.jmui_picture_iv);
        playButton = itemView.findViewById(R.id.message_item_video_play);
        durationView = (TextView) itemView.findViewById(R.id.jmui_video_length_tv);
    }

    @Override
    void bind(AoMessage message, MessageActionListener listener, int position) {
        showVideo(message, position);
    }


    /**
     * A null message binds nothing. A message without VideoInfo skips the thumbnail and click
     * wiring but still gets its avatar.
     */
    private void showVideo(AoMessage message, int position) {
        if (message != null) {

            final VideoInfo videoInfo = message.getVideoInfo();
            if (videoInfo != null) {

                ImageLoader.with(context)
                        .load(videoInfo.getThumbUrl())
                        .placeholder(R.drawable.img_question_placeholder)
                        .into(pictureView);

                pictureView.setOnClickListener(new VideoClickListener(videoInfo, position));
                playButton.setOnClickListener(new VideoClickListener(videoInfo, position));
                // Built with no VideoInfo, and its onClick has no action for the avatar id, so a
                // tap on the avatar does nothing.
                avatarView.setOnClickListener(new VideoClickListener());

            }

            // This local shadows the field, so avatars load with the application context while the
            // thumbnail uses the constructor's context.
            Context context = AppInstance.getInstance().getContext();
            if ("10000000000".equals(message.getSender())) {//系统账号消息显示应用图标

                ImageLoader.with(context)
                        .load(Integer.valueOf(R.drawable.main_logo))
                        .into(avatarView);
            } else {
                // The placeholder is the student header in the student app and the teacher header
                // otherwise. The avatar looked up is the sender's in the student app and the
                // receiver's otherwise, and no sync is requested if none is cached.
                int avatarDrawable = AppConfig.isStudentApp() ? R.drawable.common_student_header :
                        R.drawable.common_teacher_header;

                ImageLoader.with(context)
                        .load(AvatarProvider.getInstance()
                                .getLocalAvatar(AppConfig.isStudentApp() ? message.getSender() : message.getRecevier()))
                        .placeholder(avatarDrawable).into(avatarView);
            }
        }
    }



    /**
     * One instance is built per clicked view. It dispatches on the view id, and only the picture
     * and play-button ids start playback.
     */
    public class VideoClickListener implements View.OnClickListener {
        private int position;
        private VideoInfo videoInfo;

        VideoClickListener() {

        }

        VideoClickListener(VideoInfo videoInfo, int position) {
            this.position = position;
            this.videoInfo = videoInfo;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.jmui_fail_resend_ib:
                    break;
                case R.id.jmui_picture_iv:
                case R.id.message_item_video_play:
                    // Playback stops with a toast when FileHelper reports no SD card, before the
                    // url or the permissions are checked.
                    if (!FileHelper.isSdCardExist()) {
                        ToastUtil.showLongToast(context.getString(R.string.jmui_sdcard_not_exist_toast));
                        return;
                    }
                    String videoUrl = videoInfo.getVideoUrl();

                    if (TextUtils.isEmpty(videoUrl)) {
                        UIToast.show("视频地址无效！");
                        return;
                    }
                    // With both storage permissions granted, the video plays right away, anchored
                    // on playButton. Otherwise the top activity, cast to BaseActivity, is asked to
                    // request them, then plays on grant or shows a toast on denial. With no top
                    // activity, the tap does nothing.
                    if (PermissionHelper.hasPermissions(AppInstance.getInstance().getContext(),
                            new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                                    "android.permission.WRITE_EXTERNAL_STORAGE"})) {
                        VideoPlayer2.play(ActivityStack.getInstance().getTopActivity(), playButton, videoUrl, videoInfo.getThumbUrl());
                    } else {
                        BaseActivity activity = (BaseActivity) ActivityStack.getInstance().getTopActivity();
                        if (activity != null) {
                            activity.requestPermission("播放视频需要文件读写权限，是否允许?",
                                    new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                                            "android.permission.WRITE_EXTERNAL_STORAGE"},
                                    new PermissionResultListener() {
                                        @Override
                                        public void onGetPermission() {
                                            // The url is read again from videoInfo at grant time
                                            // instead of reusing the checked local.
                                            VideoPlayer2.play(ActivityStack.getInstance().getTopActivity(), playButton, videoInfo.getVideoUrl(), videoInfo.getThumbUrl());
                                        }

                                        @Override
                                        public void onPermissionDenied() {
                                            Toast.makeText(AppInstance.getInstance().getContext(), "没有相关权限，播放失败！", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    }
                    break;
                case R.id.jmui_avatar_iv:
                    break;
                default:
                    break;
            }
        }
    }
}
