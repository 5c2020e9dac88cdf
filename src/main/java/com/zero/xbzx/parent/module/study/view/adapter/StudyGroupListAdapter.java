/*
 * Shows a parent the question groups as RecyclerView rows, and reports the group of a tapped row
 * to one listener. onCreateViewHolder inflates a row and caches its views in GroupViewHolder.
 * onBindViewHolder then fills those views from the group and its last message, using preview for
 * the one-line message text.
 */
package com.zero.xbzx.parent.module.study.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.chat.model.message.ImContentType;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.adapter.BaseAdapter;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.util.DateUtils2;
import com.zero.xbzx.parent.R;

/**
 * The selected child's question groups, for a parent: avatar, name, last update and a preview of
 * the last message. Tapping a row reports its group.
 */
public class StudyGroupListAdapter extends BaseAdapter<AoGroup, StudyGroupListAdapter.GroupViewHolder> {

    public interface OnGroupItemClickListener {
        void onGroupItemClick(AoGroup group);
    }

    /**
     * Read when the row is tapped, not when it is bound, so a listener set after binding still
     * gets clicks; while it is null, taps do nothing.
     */
    private OnGroupItemClickListener listener;

    public StudyGroupListAdapter(Context context) {
        super(context);
    }

    public void setOnGroupItemClickListener(OnGroupItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent so the row gets layout params, but not attached, because
        // RecyclerView attaches rows itself.
        return new GroupViewHolder(getInflater().inflate(R.layout.item_student_question_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        AoGroup group = getItem(position);
        AoMessage lastMessage = group.getLastMessage();
        holder.nameView.setText(group.getGroupName());
        long updateTime = group.getUpdateTime();
        // Shows whichever time is later: with updateTime 1000 and a last message created at 1500,
        // the row shows 1500. A null last message keeps the group's time.
        if (lastMessage != null && lastMessage.getCreateTime() > updateTime) {
            updateTime = lastMessage.getCreateTime();
        }
        holder.updateTimeView.setText(DateUtils2.formatTime(updateTime));
        holder.latestMessageView.setText(preview(lastMessage));
        // Reset on every bind because holders are reused; this adapter always hides the unread
        // count.
        holder.newMessageCountView.setVisibility(View.GONE);
        ImageLoader.with(holder.avatarView.getContext())
                .load(group.getGroupAvatar())
                .placeholder(AppConfig.getLauncherIconRes())
                .into(holder.avatarView);
        // The lambda captures this binding's group, and each rebind replaces it, so a reused
        // holder reports its current item.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onGroupItemClick(group);
            }
        });
    }

    /**
     * A null message counts as Undefine and falls through to the default branch, which returns the
     * fallback text. Voice, video and image messages get fixed labels, and any other type shows
     * its text when that text is non-empty.
     */
    private static String preview(AoMessage message) {
        ImContentType type = message == null ? ImContentType.Undefine : message.getType();
        switch (type) {
            case Voice:
                return "[语音]";
            case Video:
                return "[视频]";
            case Image:
                return "[图片]";
            default:
                return message != null && !TextUtils.isEmpty(message.getMessage()) ? message.getMessage() : "暂无最新消息";
        }
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatarView;
        final TextView nameView;
        final TextView updateTimeView;
        final TextView latestMessageView;
        final TextView newMessageCountView;

        GroupViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_group_avatar);
            nameView = itemView.findViewById(R.id.tv_group_name);
            updateTimeView = itemView.findViewById(R.id.tv_update_time);
            latestMessageView = itemView.findViewById(R.id.tv_latest_message);
            newMessageCountView = itemView.findViewById(R.id.tv_new_msg_number);
        }
    }
}
