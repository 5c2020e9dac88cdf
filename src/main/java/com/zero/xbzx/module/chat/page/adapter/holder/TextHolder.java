/*
 * Binds a chat row that shows a text message. It loads the conversation avatar, renders the text
 * through the emoticon filter, and wires long-press copy and tap-to-resend. It may also submit an
 * unsent message once by itself. bind runs on every rebind, and the resend button and the
 * automatic path both go through resend. The static AUTO_RESENT set, shared by all instances,
 * limits the automatic path to one attempt per message.
 */
package com.zero.xbzx.module.chat.page.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.util.NetworkUtil;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.usercenter.avatar.AvatarProvider;
import com.zero.xbzx.ui.chatview.SimpleCommonUtils;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

//文本holder
class TextHolder extends BaseHolder {

    /**
     * Backed by a WeakHashMap, so a message drops out of the set once nothing else references it.
     * Membership follows AoMessage's equals and hashCode.
     */
    private static final Set<AoMessage> AUTO_RESENT = Collections.newSetFromMap(new WeakHashMap<>());

    private TextView messageContent;
    private ImageView resendButton;
    private ImageView avatarView;

    TextHolder(View itemView) {
        super(itemView);

        messageContent = (TextView) itemView.findViewById(R.id.jmui_msg_content);
        resendButton = itemView.findViewById(R.id.jmui_fail_resend_ib);
        messageContent.setVisibility(View.VISIBLE);
        avatarView = itemView.findViewById(R.id.jmui_avatar_iv);

    }

    @Override
    void bind(AoMessage message, MessageActionListener listener, int position) {
        int defaultIcon = AppConfig.isStudentApp() ? R.drawable.common_teacher_header : R.drawable.common_student_header;
        // The avatar id is the receiver in the student app and the sender otherwise. When that id
        // is the logged-in user, the stored own avatar is used; otherwise the cached one for that
        // id is used.
        String reid = AppConfig.isStudentApp() ? message.getRecevier() : message.getSender();
        String url = LoginPrefs.getUserAvatar();
        if (!TextUtils.equals(reid, LoginPrefs.getUserName())) {
            url = AvatarProvider.getInstance().getLocalAvatar(reid);
            if (TextUtils.isEmpty(url)) {
                // With no cached avatar yet, a sync is requested, and this load still runs with
                // the url it has.
                AvatarProvider.getInstance().syncAvatar(reid);
            }
        }
        ImageLoader.with(AppInstance.getInstance().getContext()).load(url)
                .placeholder(defaultIcon)
                .into(avatarView);


        showMessageText(message);
        messageContent.setOnLongClickListener(view -> onMessageLongClick(listener, message, view));


        resendButton.setVisibility(message.getSendState() == 2 ? View.VISIBLE : View.GONE);//2为发送失败
        resendButton.setOnClickListener(view -> onResendClick(message, listener, view));


        // An unsent or failed message is submitted automatically only once while online, not on
        // every rebind.
        if (message.getSendState() != 0 && NetworkUtil.isNetworkConnected() && AUTO_RESENT.add(message)) {//未成功或者失败的消息自动重发一次
            resend(message, listener);
        }

    }


    /**
     * Copies the text through the listener and returns true to consume the long press. With no
     * listener or empty text it returns false, so the press is not consumed.
     */
    private static boolean onMessageLongClick(MessageActionListener listener, AoMessage message, View view) {
        if (null != listener && !TextUtils.isEmpty(message.getMessage())) {
            listener.copyText(message.getMessage());
        } else {
            return false;
        }
        return true;
    }

    private void onResendClick(AoMessage message, MessageActionListener listener, View view) {
        resend(message, listener);
    }

    private void showMessageText(AoMessage message) {
        String text = message.getMessage();
        SimpleCommonUtils.spannableEmoticonFilter(messageContent, text);
    }


    /**
     * Offline, the message is marked failed (state 2), stored, and its resend button is shown.
     * Online, it is handed to the listener's onMessageClick, and nothing happens without a
     * listener. The automatic call in bind only runs online, so the offline branch is reached from
     * a button tap.
     */
    private void resend(AoMessage message, MessageActionListener listener) {
        if (!NetworkUtil.isNetworkConnected()) {
            resendButton.setVisibility(View.VISIBLE);
            message.setSendState(2);
            ChatMessageManager.getInstance().getMessageStore().saveMessage(message);
        } else if (null != listener) {
            listener.onMessageClick(message);
        }
    }


}
