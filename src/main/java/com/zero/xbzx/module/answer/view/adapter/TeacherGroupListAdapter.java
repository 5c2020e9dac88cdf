package com.zero.xbzx.module.answer.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.chat.model.message.ImContentType;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.adapter.BaseAdapter;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.util.DateUtils2;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.common.presenter.SearchGroupActivity;
import com.zero.xbzx.module.login.prefs.LoginPrefs;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Adapter position 0 is the answer-state header and position n shows getItems().get(n - 1); every
 * notify call below adds 1 to a list index for that reason.
 */
public class TeacherGroupListAdapter extends BaseAdapter<AoGroup, RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER_SEARCH = 0;
    private static final int TYPE_HEADER_STATE_VIEW = 1;
    private static final int TYPE_GROUP_ITEM = 2;

    private Context context;

    public TeacherGroupListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (TYPE_HEADER_SEARCH == viewType) {
            View searchHeader = getInflater().inflate(R.layout.item_header_student_question_search,
                    parent, false);
            return new SearchViewHolder(searchHeader);
        } else if (TYPE_HEADER_STATE_VIEW == viewType) {
            View stateHeader = getInflater().inflate(R.layout.item_header_teacher_answer_state, parent, false);
            return new AnswerStateViewHolder(stateHeader);
        }
        View itemView = getInflater().inflate(R.layout.item_teacher_answer_layout, parent, false);
        return new GroupViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchViewHolder) {
            bindSearchHolder((SearchViewHolder) holder);
        } else if (holder instanceof AnswerStateViewHolder) {
            bindStateHolder((AnswerStateViewHolder) holder);
        } else if (holder instanceof GroupViewHolder) {
            // Shift by one because the header at position 0 has no entry in getItems().
            bindGroupHolder((GroupViewHolder) holder, getItems().get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty group list still shows the state header.
        return super.getItemCount() + 1;
    }


    private void openSearch(View view) {
        Intent intent = new Intent(context, SearchGroupActivity.class);
        context.startActivity(intent);
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout searchLayout;

        SearchViewHolder(View itemView) {
            super(itemView);
            searchLayout = itemView.findViewById(R.id.search_layout);
        }
    }

    /**
     * 打开搜索界面
     *
     * @param holder viewholder
     */
    private void bindSearchHolder(SearchViewHolder holder) {
        holder.searchLayout.setOnClickListener(view -> openSearch(view));
    }


    class AnswerStateViewHolder extends RecyclerView.ViewHolder {

        private TextView answerButton;
        private TextView tipsView;

        AnswerStateViewHolder(View itemView) {
            super(itemView);
            answerButton = itemView.findViewById(R.id.btn_to_answer);
            tipsView = itemView.findViewById(R.id.tv_answer_tips);
        }
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView nameView;
        private TextView updateTimeView;
        private TextView latestMessageView;
        private TextView newMsgCountView;
        private CountDownTimer countDownTimer;

        GroupViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_group_avatar);
            nameView = itemView.findViewById(R.id.tv_group_name);
            updateTimeView = itemView.findViewById(R.id.tv_update_time);
            latestMessageView = itemView.findViewById(R.id.tv_latest_message);
            newMsgCountView = itemView.findViewById(R.id.tv_new_msg_number);
        }

        /**
         * Setting GONE alone is not relied on: the width and height are zeroed too, so a hidden
         * row takes no space. Because holders are reused, binding must call this with true to
         * restore a row collapsed by an earlier countdown.
         */
        public void setItemVisible(boolean visible) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (visible) {
                lp.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                lp.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                lp.height = 0;
                lp.width = 0;
            }
            itemView.setLayoutParams(lp);
        }
    }


    /**
     * The tips text depends on LoginPrefs and is only read again when the header is rebound.
     */
    private void bindStateHolder(AnswerStateViewHolder holder) {
        holder.answerButton.setText(isResting ? "休息中" : "接单中");
        if (isResting) {
            holder.answerButton.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.answerButton.setTextColor(Color.parseColor("#007AFF"));
        }
        if (LoginPrefs.isUserInfoFilled()) {
            holder.tipsView.setText("随时可答，答有钱途");
        } else {
            holder.tipsView.setText("认证成为答题老师，解锁答题功能");
        }
    }

    /**
     * Starts true, so the header shows the resting state until setResting is called.
     */
    private boolean isResting = true;

    public void setResting(boolean resting) {
        isResting = resting;
        // The state header is always at position 0.
        notifyItemChanged(0);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids change when rows move.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the state header and group rows are produced here.
        if (position == 0) {
            return TYPE_HEADER_STATE_VIEW;
        } else {
            return TYPE_GROUP_ITEM;
        }
    }


    /**
     * 绑定分组条目
     *
     * @param holder holder
     * @param group  group
     */
    private void bindGroupHolder(GroupViewHolder holder, AoGroup group) {
        if (group == null) {
            return;
        }
        // The message store is checked first; the group's own last message is only a fallback when
        // the store has nothing.
        AoMessage lastMsg = ChatMessageManager.getInstance()
                .getMessageStore()
                .getLastMessage(group.getGroupId());
        if (lastMsg == null) {
            lastMsg = group.getLastMessage();
        }
        // A recycled holder may still run the previous group's timer. Its ticks would overwrite
        // this row's text, and its onFinish would hide this row.
        if (holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
            holder.countDownTimer = null;
        }
        // Undo a collapse left by a finished countdown on this reused holder.
        holder.setItemVisible(true);
        long msgCount = ChatMessageManager.getInstance()
                .getMessageStore()
                .countUnread(group.getGroupId());
        holder.nameView.setText(group.getGroupName());
        holder.newMsgCountView.setVisibility(msgCount > 0 ? View.VISIBLE : View.GONE);
        holder.newMsgCountView.setText(String.valueOf(msgCount));
        // Quality-test groups show their creation time. Other groups show the later of the group's
        // update time and the latest message time, e.g. update 1000 and message 1500 gives 1500.
        if (group.getIsQualityTest()) {
            holder.updateTimeView.setText(DateUtils2.formatDate(group.getCreateTime()));
        } else {
            holder.updateTimeView.setText(DateUtils2.formatDate(lastMsg == null ? group.getUpdateTime() :
                    lastMsg.getCreateTime().longValue() > group.getUpdateTime() ? lastMsg.getCreateTime().longValue() : group.getUpdateTime()));
        }

        ImageLoader.with(holder.avatarView.getContext()).load(group.getGroupAvatar()).placeholder(AppConfig.getLauncherIconRes()).into(holder.avatarView);
        // Invited groups get this blue first; the countdown branch below only sets the colour
        // again for quality tests.
        holder.latestMessageView.setTextColor(Color.parseColor(group.isTeacherInvitedCache() ? "#007AFF" : "#777777"));
        // Only groups that are neither invited nor quality tests show a status text. The other two
        // kinds get a live countdown instead.
        if (!group.isTeacherInvitedCache() && !group.getIsQualityTest()) {
            switch (group.getStatus()) {
                case 999:
                    holder.latestMessageView.setText("问题已结束");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.tv_color_8a));
                    break;
                case 8:
                    holder.latestMessageView.setText("问题已超时");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.red_text_color));
                    break;
                case 40:
                    holder.latestMessageView.setText("未及时解题，解题已结束");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.verify_text_color));
                    break;
                case 3:
                    holder.latestMessageView.setText("很遗憾你的竞价未被选择");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.red_text_color));
                    break;
                case 1:
                    holder.latestMessageView.setText("提交竞价完成，已通知学生查看");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.tv_color_8a));
                    break;
                case 30:
                    holder.latestMessageView.setText("你已放弃解答");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.tv_color_8a));
                    break;
                case 50:
                    holder.latestMessageView.setText("问题被撤销");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.verify_text_color));
                    break;
                case 6:
                    holder.latestMessageView.setText("答案已提交，已通知学生查看");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.tv_color_8a));
                    break;
                case 7:
                    holder.latestMessageView.setText("答案被采纳，Ta希望再次遇到你");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.tv_color_8a));
                    break;
                case 9:
                    holder.latestMessageView.setText("答案被采纳，Ta希望再次遇到你");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.tv_color_8a));
                    break;
                case 10:
                    holder.latestMessageView.setText("对方已提交退款申请，示例平台团队正在处理");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.tv_color_8a));
                    break;
                case 20:
                    holder.latestMessageView.setText("对方退款申请通过");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.tv_color_8a));
                    break;
                case 21:
                    holder.latestMessageView.setText("对方退款申请被驳回，已将学豆发至你的账户");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.tv_color_8a));
                    break;
                default:
                    // Unknown statuses fall back to the latest message, with media types shown as
                    // bracketed labels rather than their content.
                    if (lastMsg == null) {
                        holder.latestMessageView.setText("暂无最新消息");
                    } else {
                        switch (lastMsg.getType()) {
                            case Voice:
                                holder.latestMessageView.setText("[语音]");
                                holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.gray_text_color));
                                break;
                            case Image:
                                holder.latestMessageView.setText("[图片]");
                                holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.gray_text_color));
                                break;
                            case Video:
                                holder.latestMessageView.setText("[视频]");
                                holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.gray_text_color));
                                break;
                            default:
                                holder.latestMessageView.setText(lastMsg.getMessage());
                                holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.gray_text_color));
                                break;
                        }
                    }
            }
        } else {
            Logger.debugObjects(TeacherGroupListAdapter.class.getSimpleName(),"初始化倒计时信息==", group.getGroupName());
            long currentTime = System.currentTimeMillis();
            // The duration is the time left until getCacheExpireTime(), with one tick per second.
            // If the expiry has already passed, CountDownTimer.start() calls onFinish at once, so
            // the row is removed and hidden during the bind.
            holder.countDownTimer = new CountDownTimer(group.getCacheExpireTime() - currentTime, TimeUnit.SECONDS.toMillis(1)) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // For example, 125000 ms splits into 2 min and 5 s, giving "2分5秒". Exactly
                    // 60000 ms gives "1分", and under one second leaves the string empty.
                    long min = millisUntilFinished / TimeUnit.MINUTES.toMillis(1);
                    long sec = (millisUntilFinished - TimeUnit.MINUTES.toMillis(min)) / TimeUnit.SECONDS.toMillis(1);
                    String timeStr = "";
                    if (min != 0) timeStr = min + "分";
                    if (sec != 0) timeStr += sec + "秒";
                    if (group.isTeacherInvitedCache()) {
                        holder.latestMessageView.setText(AppInstance.getInstance().getContext().getString(R.string.teacher_new_msg_duration, timeStr));
                    } else if (group.getIsQualityTest()) {
                        holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.verify_text_color));
                        holder.latestMessageView.setText("这是一道质检题，开始评审吧。");
                    }
                }

                @Override
                public void onFinish() {
                    // The current cache entry is read again, because the group may have left the
                    // cache or changed kind since binding.
                    AoGroup groupCache = ChatMessageManager.getInstance().getGroupCache().getGroup(group.getGroupId());
                    if (groupCache != null) {
                        if (groupCache.isTeacherInvitedCache()) {
                            Logger.debugObjects(TeacherGroupListAdapter.class.getSimpleName(), "答题首页条目竞价倒计时结束移除分组信息==\n",
                                    group.getGroupName(), "==isCache==", group.isTeacherInvitedCache());
                            ChatMessageManager.getInstance().getGroupCache().removeGroup(group.getGroupId());
                        } else if (groupCache.getIsQualityTest()) {
                            Logger.debugObjects(TeacherGroupListAdapter.class.getSimpleName(), "答题首页条目质检倒计时结束移除分组信息==\n",
                                    group.getGroupName(), "==isQuality==", group.getIsQualityTest());
                            ChatMessageManager.getInstance().getGroupCache().removeGroup(group.getGroupId());
                        }
                    }
                    // The row is only collapsed, not removed from getItems(), so it stays hidden
                    // until it is rebound.
                    holder.setItemVisible(false);
                }
            }.start();
        }
        // msgCount is captured at bind time, so the click handler uses that count rather than the
        // store's current value.
        holder.itemView.setOnClickListener(v -> handleGroupClick(group, msgCount, holder, v));
        holder.itemView.setOnLongClickListener(v -> handleGroupLongClick(group, v));
    }

    private void handleGroupClick(AoGroup group, long msgCount, GroupViewHolder holder, View view) {
        if (listener != null) {
            listener.onGroupClick(group);
            // Unread messages are cleared only when a listener is set and the bound count was
            // positive.
            if (msgCount > 0) {
                holder.newMsgCountView.setVisibility(View.GONE);
                ChatMessageManager.getInstance().getMessageStore().markGroupRead(group.getGroupId());
            }
        }
    }


    private boolean handleGroupLongClick(AoGroup group, View view) {
        if (listener != null) {
            return listener.onGroupLongClick(view, group);
        }
        return false;
    }

    public void addGroup(AoGroup group) {
        // List index 0 is adapter position 1, directly below the header.
        getItems().add(0, group);
        notifyDataSetChanged();
    }

    @Override
    public void addItems(@Nullable List<AoGroup> items) {
        if (items != null) {
            if (items.size() > 0) {
                int startSize = getItems().size();
                getItems().addAll(items);
                // The new rows start after the header plus the old items, e.g. 3 existing items
                // means an insert starting at position 4.
                notifyItemRangeInserted(startSize + 1, items.size());
            }
        }
    }


    /**
     * 会话状态刷新
     */
    public void refreshGroup(AoGroup group) {
        if (group == null) {
            return;
        }
        // indexOf matches through equals, so the passed object replaces whichever entry is equal
        // to it.
        int pos = getItems().indexOf(group);
        if (pos != -1) {
            long unreadEdge = ChatMessageManager.getInstance()
                    .getMessageStore()
                    .countUnread(group.getGroupId());
            // With no unread messages the group keeps its place. Otherwise it moves to the top.
            if (unreadEdge == 0) {
                getItems().set(pos, group);
                notifyItemChanged(pos + 1);
            } else {
                getItems().remove(pos);
                getItems().add(0, group);
                // Moving index pos to 0 shifts list indexes 0..pos, which are adapter positions
                // 1..pos+1. That gives pos + 1 changed rows starting at 1; for example, pos 3
                // refreshes positions 1 to 4.
                notifyItemRangeChanged(1, pos + 1);
            }

        }
    }

    public interface GroupItemClickListener {

        /**
         * click listener
         */
        void onGroupClick(AoGroup group);

        /**
         * long click listener
         */
        boolean onGroupLongClick(View view, AoGroup group);
    }

    private GroupItemClickListener listener;

    public void setOnGroupItemClickListener(GroupItemClickListener listener) {
        this.listener = listener;
    }

}
