/*
 * Renders a bonus invitation row: the inviting teacher's name, avatar, rating and answer count,
 * plus the quoted amount. bind copies the group id and raw amount into fields. A tap on the amount
 * area reads those fields to call onPayQuotation and to record an analytics count event. Every
 * non-null bound message, including ones without an invitation, is appended to the static
 * shownMessages list.
 */
package com.zero.xbzx.module.chat.page.adapter.holder;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.ui.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description ：追赏的老师信息
 */

public class CheckTeacherHolder extends BaseHolder {
    TextView nicknameView;
    TextView moneyView;
    TextView infoView;
    private LinearLayout moneyLayout;
    private RoundImageView avatarView;
    private String groupId;
    private RatingBar ratingBar;
    public static List<AoMessage> shownMessages=new ArrayList<>();
    /**
     * The raw amount from the invitation's answer group, kept for the click handler.
     */
    private int money;

    public CheckTeacherHolder(View itemView) {
        super(itemView);
        nicknameView = itemView.findViewById(R.id.teacher_nickname);
        moneyLayout = itemView.findViewById(R.id.ll_money_info);
        avatarView = itemView.findViewById(R.id.iv_teacher_title);
        moneyView = itemView.findViewById(R.id.tv_money);
        infoView = itemView.findViewById(R.id.tercher_info);
        ratingBar = itemView.findViewById(R.id.rb_level);
    }

    @SuppressLint("SetTextI18n")
    @Override
    void bind(AoMessage message, MessageActionListener listener, int position) {
        if (message == null) {
            return;
        }
        dateView.setVisibility(View.GONE);
        shownMessages.add(message);
        // Without an invitation, only the date is hidden and the other views keep their current
        // content.
        if (message.getInvitation() == null) {
            return;
        }
        money=message.getInvitation().getAoAnswerGroup().getMoney();
        nicknameView.setText(message.getInvitation().getSysUser().getNickname());
        // Shown in whole units by integer division, so 2500 becomes 25X.
        moneyView.setText(money / 100 + "X");
        infoView.setText("帮助" + message.getInvitation().getEvaluation().getAnswer() + "人  解决" + message.getInvitation().getEvaluation().getAnswer() + "道题");
        ratingBar.setRating((float) message.getInvitation().getEvaluation().getAverage());
        ImageLoader.with(AppInstance.getInstance().getContext())
                .load(message.getInvitation().getSysUser().getAvatar())
                .placeholder(R.drawable.user_photo)
                .into(avatarView);
        groupId = message.getInvitation().getAoAnswerGroup().getId();
        moneyLayout.setOnClickListener(v -> onQuotationClick(listener, v));
    }

    private void onQuotationClick(MessageActionListener listener, View v) {
        // The listener gets the undivided amount as a string, while the analytics event gets it
        // divided by 100. For 2500, these are 2500 and 25.
        listener.onPayQuotation(groupId, "" + money);
        EventLogger.recordCountEvent("payquotationevent",String.valueOf(money/100));
    }

}
