/*
 * Binds a plain text chat bubble. The content goes through the emoticon filter, a long press
 * passes the text to the listener's copyText, and the avatar is chosen by which app build is
 * running.
 */
package com.zero.xbzx.module.chat.page.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.usercenter.avatar.AvatarProvider;
import com.zero.xbzx.ui.chatview.SimpleCommonUtils;

class ChatMessageHolder extends BaseHolder {

    private TextView contentView;//消息内容
    private ImageView avatarView;//头像View

    public ChatMessageHolder(View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.jmui_msg_content);
        avatarView = itemView.findViewById(R.id.jmui_avatar_iv);
    }

    @Override
    void bind(final AoMessage data, final MessageActionListener listener, int position) {
        if (data != null) {
            // 1.设置消息内容
            String str = data.getMessage();
            SimpleCommonUtils.spannableEmoticonFilter(contentView, str);
            // The lambda captures this message's string, so a recycled row copies the text from
            // its latest bind.
            contentView.setOnLongClickListener(view -> onMessageLongClick(listener, str, view));

            Context context = AppInstance.getInstance().getContext();
            // 2.设置头像
            if ("10000000000".equals(data.getSender())) {
                ImageLoader.with(context)
                        .load(R.drawable.main_logo)
                        .into(avatarView);
            } else {
                int placeholder;
                // The placeholder shown while the avatar loads depends on the app type.
                if(AppConfig.isStudentApp()){
                    placeholder =  R.drawable.common_student_header;
                }else{
                    placeholder =  R.drawable.common_teacher_header;
                }
                //学生端取发送者头像，教师端取接收者头像
                ImageLoader.with(context)
                        .load(AvatarProvider.getInstance().getLocalAvatar(AppConfig.isStudentApp() ? data.getSender() : data.getRecevier()))
                        .placeholder(placeholder)
                        .into(avatarView);
            }
        }
    }



    /**
     * Returns true, which consumes the long press, only when a listener exists and the text is
     * non-empty; otherwise false lets the view handle the press normally.
     */
    private static boolean onMessageLongClick(MessageActionListener listener, String text, View v) {

        if(listener != null && !TextUtils.isEmpty(text)) {
            listener.copyText(text);
            return true;
        }
        return false;
    }

}
