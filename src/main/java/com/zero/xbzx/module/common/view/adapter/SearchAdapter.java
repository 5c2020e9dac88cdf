/*
 * Lists group search results in a RecyclerView, binding each AoGroup's name, update time, avatar
 * and a one-line preview of its last message into a single row type. Tapping a row opens the chat
 * screen for that group, with the group passed as an Intent extra. The student app opens the
 * teacher chat and any other build opens the student chat. Items come from BaseAdapter, which
 * SearchGroupActivity2 fills through setItems.
 */
package com.zero.xbzx.module.common.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.ImContentType;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.adapter.BaseAdapter;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.util.DateUtils2;
import com.zero.xbzx.module.chat.page.presenter.StudentChatActivity;
import com.zero.xbzx.module.chat.page.presenter.TeacherChatActivity;

public class SearchAdapter extends BaseAdapter {

    private Context context;

    public SearchAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only one row type exists, so every holder is the GroupViewHolder built in
        // onCreateViewHolder.
        bindGroupViewHolder((GroupViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    @NonNull
    public GroupViewHolder createGroupViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupViewHolder(getInflater().inflate(R.layout.item_student_question_layout, parent, false));
    }

    public void bindGroupViewHolder(@NonNull GroupViewHolder holder, int position) {
        AoGroup groupInfo = (AoGroup) getItem(position);
        // Rows whose item is null are left unbound.
        if (groupInfo != null) {
            holder.nameView.setText(groupInfo.getGroupName());
            // Search results never show an unread count, so the badge is hidden on every bind.
            holder.unreadView.setVisibility(View.GONE);
            String createTime = DateUtils2.formatTime(groupInfo.getUpdateTime());
            holder.timeView.setText(createTime);
            ImageLoader.with(holder.avatarView.getContext()).load(groupInfo.getGroupAvatar())
                    .placeholder(AppConfig.getLauncherIconRes())
                    .into(holder.avatarView);

            if (groupInfo.getLastMessage() != null) {
                ImContentType contentType = groupInfo.getLastMessage().getType();
                // Voice, video and image messages get fixed labels; every other type shows the
                // message text itself.
                switch (contentType) {
                    case Voice:
                        holder.lastMessageView.setText("语音消息");
                        break;
                    case Video:
                        holder.lastMessageView.setText("视频消息");
                        break;
                    case Image:
                        holder.lastMessageView.setText("[图片]");
                        break;
                    default:
                        holder.lastMessageView.setText(groupInfo.getLastMessage().getMessage());
                        break;
                }
            } else {
                // The preview is cleared explicitly because rows are recycled and would otherwise
                // keep an earlier group's text.
                holder.lastMessageView.setText("");
            }
            // The listener captures this bind's group, so a recycled row opens the group it
            // currently shows.
            holder.itemView.setOnClickListener(v -> openChat(groupInfo, v));
        }
    }

    private void openChat(AoGroup groupInfo, View v) {
        // The student app opens TeacherChatActivity and any other build opens StudentChatActivity;
        // in both cases the group travels in the "groupInfo" extra.
        Intent intent = new Intent(context, AppConfig.isStudentApp() ? TeacherChatActivity.class : StudentChatActivity.class);
        intent.putExtra("groupInfo", groupInfo);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // The count comes from BaseAdapter's item list rather than a local copy.
        return getItems().size();
    }

    /**
     * Holds the row views, looked up once per inflated row so that binding skips repeated
     * findViewById calls.
     */
    class  GroupViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView timeView;
        private TextView unreadView;
        private TextView lastMessageView;

        GroupViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_group_avatar);
            nameView = itemView.findViewById(R.id.tv_group_name);
            timeView = itemView.findViewById(R.id.tv_update_time);
            lastMessageView = itemView.findViewById(R.id.tv_latest_message);
            unreadView = itemView.findViewById(R.id.tv_new_msg_number);
        }
    }
}
