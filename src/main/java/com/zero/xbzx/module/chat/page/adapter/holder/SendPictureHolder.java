/*
 * Binds an outgoing picture message to a chat row and tracks its delivery. bind loads the avatar
 * and the picture, using the local file first and the remote URL otherwise, sets the resend button
 * from the stored send state, and may trigger one automatic send. Progress events from
 * RefreshProgressHandler then switch the row between a percentage display and the finished or
 * failed look. sendMessage and setSendingState serve both the automatic path and the resend
 * button. The message field holds the message of the last non-null bind, and progress events are
 * matched against it.
 */
package com.zero.xbzx.module.chat.page.adapter.holder;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.PicInfo;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.util.NetworkUtil;
import com.zero.xbzx.module.chat.handler.RefreshProgressHandler;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.usercenter.avatar.AvatarProvider;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

class SendPictureHolder extends BaseHolder {

    /**
     * Records messages that have already had their one automatic online send, shared by all
     * picture holders. The WeakHashMap backing lets entries disappear once a message object is no
     * longer reachable. add returns true only the first time an equal message is inserted, and
     * that is what limits the auto-send.
     */
    private static final Set<AoMessage> AUTO_RESENT = Collections.newSetFromMap(new WeakHashMap<>());

    private ImageView pictureView;
    private ImageView resendButton;
    private ImageView sendingView;
    private TextView progressView;
    private Uri pictureUri;
    private AoMessage message;
    private ImageView avatarView;

    SendPictureHolder(View v) {
        super(v);
        pictureView = v.findViewById(R.id.jmui_picture_iv);
        sendingView = v.findViewById(R.id.jmui_sending_iv);
        resendButton = v.findViewById(R.id.jmui_fail_resend_ib);
        progressView = v.findViewById(R.id.jmui_progress_tv);
        avatarView = v.findViewById(R.id.jmui_avatar_iv);
        // The callback holds the holder only weakly, so the registered handler does not keep a
        // recycled holder alive; events that arrive after the holder is collected are dropped.
        final WeakReference<SendPictureHolder> holderRef = new WeakReference<>(this);
        RefreshProgressHandler.ProgressCallback callback = (msgId, progress) -> {
            SendPictureHolder holder = holderRef.get();
            if (holder != null) {
                holder.onProgress(msgId, progress);
            }
        };
        // On the bus while the row is attached. Because the holder is rebound to other messages,
        // onProgress filters by the current message id.
        registerWhileAttached(new RefreshProgressHandler(callback));
    }

    /**
     * Events for other message ids are ignored. Any progress value other than 1 hides the resend
     * button and shows the spinner and a truncated percentage: 0.456 becomes 45 and the text
     * "45%". Exactly 1 hides the spinner, the text and the resend button through
     * setSendingState(false).
     */
    private void onProgress(String msgId, double progress) {
        if (msgId.equals(message.getId())){
            if (progress != 1) {
                resendButton.setVisibility(View.GONE);
                sendingView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                int progressNum = (int) (progress * 100);
                String progressStr = progressNum + "%";
                progressView.setText(progressStr);
            } else {
                setSendingState(false);
            }
        }
    }

    @Override
    void bind(AoMessage message, MessageActionListener listener, int position) {
        if (message != null) {
            this.message = message;

            int defResId = AppConfig.isStudentApp() ? R.drawable.common_teacher_header
                    : R.drawable.common_student_header;
            String loadUrl;
            if (AppConfig.isStudentApp()) {
                loadUrl = message.getRecevier();
            } else {
                loadUrl = message.getSender();
            }
            String localAvatar = LoginPrefs.getUserAvatar();
            // In the student app the other party is the receiver, otherwise the sender. When that
            // id is the logged-in user, the avatar comes from the login preferences. Otherwise it
            // comes from the AvatarProvider cache, and an empty cache entry starts syncAvatar so a
            // later bind can show it.
            if (!TextUtils.equals(loadUrl, LoginPrefs.getUserName())) {
                localAvatar = AvatarProvider.getInstance().getLocalAvatar(loadUrl);
                if (TextUtils.isEmpty(localAvatar)) {//如果本地没有缓存，请求服务器接口，更新本地
                    AvatarProvider.getInstance().syncAvatar(loadUrl);
                }
            }
            ImageLoader.with(AppInstance.getInstance().getContext()).load(localAvatar)
                    .placeholder(defResId).into(avatarView);


            if (message.getPicInfo() != null) {
                PicInfo picInfo = message.getPicInfo();
                // A non-empty local file path wins over the remote URL, so the picture shows from
                // disk whenever a local copy is recorded. The chosen Uri is kept in pictureUri,
                // which onPictureClick checks before reacting.
                if (!TextUtils.isEmpty(picInfo.getLocalFilePath())) {
                    pictureUri = Uri.fromFile(new File(picInfo.getLocalFilePath()));
                } else {
                    pictureUri = Uri.parse(picInfo.getOriginalUrl());
                }

                ImageLoader.with(AppInstance.getInstance().getContext())
                        .load(pictureUri)
                        .placeholder(R.drawable.img_question_placeholder)
                        .centerCrop()
                        .into(pictureView);
                pictureView.setOnClickListener(v -> onPictureClick(listener, picInfo, v));
                // State 2 is the value sendMessage stores when the device is offline, so such rows
                // come back with the resend button shown; every other state hides it.
                setSendingState(message.getSendState() == 2);
                resendButton.setOnClickListener(v -> onResendClick(message, listener, v));
                // A non-zero state, state 2 included, is sent automatically only once while online,
                // not on every rebind; offline it is marked failed.
                if (message.getSendState() != 0 && (!NetworkUtil.isNetworkConnected() || AUTO_RESENT.add(message))) {
                    // Offline, the || short-circuits before add, so the message is not recorded
                    // and still gets its one automatic send on a later bind that finds the network
                    // up.
                    sendMessage(message, listener); //直接发送消息，在线时只自动发送一次
                }
            }
        }
    }


    private void onPictureClick(MessageActionListener listener, PicInfo image, View v) {
        if (listener != null && pictureUri != null) {
            listener.loadImage(pictureView,
                    TextUtils.isEmpty(image.getLocalFilePath()) ? image.getOriginalUrl() : image.getLocalFilePath());
        }
    }

    private void onResendClick(AoMessage msg, MessageActionListener listener, View v) {
        //重新发送
        sendMessage(msg, listener);
    }

    /**
     * Offline, the row shows the resend button and the message is marked state 2 and saved to the
     * message store, so the failed look survives rebinds. Online, the message is handed to
     * listener.onMessageClick, and nothing happens when there is no listener.
     */
    private void sendMessage(AoMessage msg, MessageActionListener listener) {
        if (!NetworkUtil.isNetworkConnected()) {
            setSendingState(true);
            msg.setSendState(2);
            ChatMessageManager.getInstance().getMessageStore().saveMessage(msg);
        } else {
            if (listener != null) {
                listener.onMessageClick(msg);
            }
        }
    }

    /**
     * 设置图片发送状态的显示
     *
     * @param isSending true时显示重发按钮，false时隐藏重发按钮
     */
    private void setSendingState(boolean isSending) {
        // The spinner and percentage text are hidden in both cases, so any call ends the progress
        // display; only the resend button follows the flag.
        resendButton.setVisibility(isSending ? View.VISIBLE : View.GONE);
        sendingView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

}
