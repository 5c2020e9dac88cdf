/*
 * Binds an incoming picture message to a chat row. The message's original image URL is loaded into
 * the picture view, and a tap hands that view and URL to the listener's loadImage. The avatar view
 * shows either the app logo or a cached avatar with a role-specific placeholder. All loading goes
 * through ImageLoader with the application context from AppInstance, and bind does nothing when
 * the message is null.
 */
package com.zero.xbzx.module.chat.page.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.usercenter.avatar.AvatarProvider;

class ReceivePictureHolder extends BaseHolder{

    private ImageView pictureView;
    private ImageView avatarView;

    public ReceivePictureHolder(View v) {
        super(v);
        pictureView =  v.findViewById(R.id.receive_picture_iv);
        avatarView =  v.findViewById(R.id.jmui_avatar_iv);
    }

    @Override
    void bind(AoMessage message, MessageActionListener listener, int position) {
        Context context = AppInstance.getInstance().getContext();
        if (message != null) {
            if (message.getPicInfo() != null) {
                ImageLoader.with(context).load(message.getPicInfo().getOriginalUrl()).into(pictureView);
                // The lambda captures the listener and message from this bind, and onPictureClick
                // reads the URL again at tap time; taps are ignored when no listener was given.
                // Without PicInfo, the picture view and any click listener from an earlier bind
                // are left as they were.
                pictureView.setOnClickListener(v -> onPictureClick(listener, message, v));
            }
            // 显示头像
            if ("10000000000".equals(message.getSender())) {
                ImageLoader.with(context).load(R.drawable.main_logo).into(avatarView);
            } else {
                // Messages from the fixed sender id above get the logo. Other messages load the
                // local avatar of the sender in the student app, or of the receiver otherwise. The
                // placeholder is the student header in the student app and the teacher header
                // otherwise.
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

    private void onPictureClick(MessageActionListener listener, AoMessage message, View v) {
        if (listener != null) {
            listener.loadImage(pictureView, message.getPicInfo().getOriginalUrl());
        }
    }

}
