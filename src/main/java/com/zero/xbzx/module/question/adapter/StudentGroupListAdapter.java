package com.zero.xbzx.module.question.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.chat.model.message.ImContentType;
import com.zero.xbzx.api.user.UserInfoApi;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.adapter.BaseAdapter;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.common.util.DateUtils2;
import com.zero.xbzx.greendao.gen.AoMessageDao;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.common.presenter.SearchGroupActivity;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.ui.chatview.keyboard.utils.StringUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.greendao.query.QueryBuilder;

public class StudentGroupListAdapter extends BaseAdapter<AoGroup, RecyclerView.ViewHolder> {

    private Context context;
    private GroupItemClickListener itemClickListener;
    private Disposable teacherCountDisposable;
    private AnimationDrawable askAnimation;

    public StudentGroupListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (0 == viewType) {
            View view = getInflater().inflate(R.layout.item_header_student_question_search, parent, false);
            holder = new SearchViewHolder(view);
        } else if (1 == viewType) {
            View view = getInflater().inflate(R.layout.item_header_student_ask_question, parent, false);
            holder = new AskViewHolder(view);
        } else {
            View view = getInflater().inflate(R.layout.item_student_question_layout, parent, false);
            holder = new GroupViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchViewHolder) {
            bindSearchHeader((SearchViewHolder) holder);
        } else if (holder instanceof AskViewHolder) {
            bindAskHeader((AskViewHolder) holder);
        } else if (holder instanceof GroupViewHolder) {
            bindGroupItem((GroupViewHolder) holder, position);
        }
    }

    private void bindSearchHeader(SearchViewHolder holder) {
        holder.searchLayout.setOnClickListener(this::openSearchGroup);
    }

    private void openSearchGroup(View view) {
        Intent searchGroupIntent = new Intent(context, SearchGroupActivity.class);
        context.startActivity(searchGroupIntent);
    }

    private void bindAskHeader(AskViewHolder holder) {
        if (LoginPrefs.isAnimNicknameFlag()) {
            askAnimation = (AnimationDrawable) holder.askLayout.getBackground();
            askAnimation.setEnterFadeDuration(1000);
            askAnimation.setExitFadeDuration(2000);
            askAnimation.setOneShot(true);
            askAnimation.start();
            LoginPrefs.setAnimNicknameFlag(false);
        }
        loadTeacherCount(holder);
        holder.askLayout.setOnClickListener(this::onAskHeaderClick);
    }

    private void onAskHeaderClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onAskClick();
        }
    }

    private void bindGroupItem(GroupViewHolder holder, int position) {
        AoGroup group = getItem(position - 2);
        if (group != null) {
            AoMessage lastMessage = ChatMessageManager.getInstance().getMessageStore().getLastMessage(group.getGroupId());
            if (lastMessage == null) {
                lastMessage = group.getLastMessage();
            }
            long count = ChatMessageManager.getInstance().getMessageStore().countUnread(group.getGroupId());
            holder.nameView.setText(group.getGroupName());
            holder.newMessageCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            holder.newMessageCountView.setText(String.valueOf(count));
            holder.updateTimeView.setText(DateUtils2.formatTime(
                    lastMessage == null ? group.getUpdateTime() : (lastMessage.getCreateTime() > group.getUpdateTime()
                            ? lastMessage.getCreateTime() : group.getUpdateTime())
            ));
            ImageLoader.with(holder.avatarView.getContext()).load(group.getGroupAvatar()).placeholder(AppConfig.getLauncherIconRes()).into(holder.avatarView);
            switch (group.getStatus()) {
                case (10):
                    holder.latestMessageView.setText("退款申请已受理");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.tv_color_8a));
                    break;
                case (20):
                    holder.latestMessageView.setText("退款申请审核通过，已退款");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.tv_color_8a));
                    break;
                case (21):
                    holder.latestMessageView.setText("申请退款审核被驳回");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.tv_color_8a));
                    break;
                case (0):
                    holder.latestMessageView.setText("已通知多位老师提供问题报价");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.tv_color_8a));
                    break;
                case (1):
                    holder.latestMessageView.setText("快挑一位老师来解答吧");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.verify_text_color));
                    break;
                case (4):
                    if ((lastMessage != null) && !TextUtils.isEmpty(lastMessage.getMessage())) {
                        bindLatestMessage(holder, lastMessage);
                    } else {
                        holder.latestMessageView.setText("收到老师的答案，请查看");
                        holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.tv_color_8a));
                    }
                    break;
                case (7):
                    holder.latestMessageView.setText("问题已超时");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.red_text_color));
                    break;
                case (5):
                    if (group.getScomment() == 1) {
                        holder.latestMessageView.setText("问题完成，问题已关闭");
                        holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.gray_text_color));
                    } else {
                        holder.latestMessageView.setText("提问完成，还没对老师评价呢");
                        holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.verify_text_color));
                    }
                    break;
                case (15):
                    holder.latestMessageView.setText("星河答疑团队正在处理，请留意新消息");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.verify_text_color));
                    break;
                case (16):
                    holder.latestMessageView.setText("问题已解决");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.green_text_color));
                    break;
                case (9):
                    holder.latestMessageView.setText("请确认问题是否解决");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.red_text_color));
                    break;
                case (30):
                    holder.latestMessageView.setText("该问题已超时，请重新提问");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.red_text_color));
                    break;
                case (40):
                    holder.latestMessageView.setText("你已将问题撤销");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.tv_color_8a));
                    break;
                case (100):
                    holder.bindGroupLatestMessage(group, lastMessage);
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.tv_color_8a));
                    break;
                case (999):
                    holder.latestMessageView.setText("问题已完成");
                    holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.tv_color_8a));
                    break;
                default:
                    bindLatestMessage(holder, lastMessage);
                    break;
            }
            holder.itemView.setOnClickListener(view -> onGroupItemClick(group, count, holder, view));
            holder.itemView.setOnLongClickListener(view -> onGroupItemLongClick(group, view));
        }
    }

    private void onGroupItemClick(AoGroup group, long count, GroupViewHolder holder, View view) {
        if (itemClickListener != null) {
            itemClickListener.onGroupClick(group);
            if (count > 0) {
                holder.newMessageCountView.setVisibility(View.GONE);
                ChatMessageManager.getInstance().getMessageStore().markGroupRead(group.getGroupId());
            }
        }
    }

    private boolean onGroupItemLongClick(AoGroup group, View view) {
        if (itemClickListener != null) {
            return itemClickListener.onGroupLongClick(view, group);
        }
        return false;
    }

    private void bindLatestMessage(GroupViewHolder holder, AoMessage lastMessage) {
        ImContentType type = lastMessage == null ? ImContentType.Undefine : lastMessage.getType();
        switch (type) {
            case Voice:
                holder.latestMessageView.setText("[语音]");
                holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.gray_text_color));
                break;
            case Video:
                holder.latestMessageView.setText("[视频]");
                holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.gray_text_color));
                break;
            case Image:
                holder.latestMessageView.setText("[图片]");
                holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.gray_text_color));
                break;
            default:
                holder.latestMessageView.setText((lastMessage != null && !TextUtils.isEmpty(lastMessage.getMessage()))
                        ?
                        lastMessage.getMessage() : "暂无最新消息");
                holder.latestMessageView.setTextColor(context.getResources().getColor(R.color.gray_text_color));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return getItems().size() + 2;
    }

    @Override
    public void addItems(@Nullable List<AoGroup> items) {
        if (items != null && items.size() > 0) {
            int start = getItems().size();
            getItems().addAll(items);
            notifyItemRangeInserted(start + 2, items.size());
        }
    }

    /**
     * 更新问题
     */
    public void updateGroup(AoGroup group) {
        if (group != null) {
            int position = getItems().indexOf(group);
            if (position == -1) {
                return;
            }
            if (ChatMessageManager.getInstance().getMessageStore().countUnread(group.getGroupId()) == 0) {
                getItems().set(position, group);
                notifyItemChanged(position + 2);
            } else {
                getItems().remove(position);
                getItems().add(0, group);
                notifyItemRangeChanged(2, position + 2);
            }
        }
    }

    /**
     * 点击事件监听
     */
    public void setOnGroupItemClickListener(GroupItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void loadTeacherCount(AskViewHolder holder) {
        cancelTeacherCountRequest();
        if (null == teacherCountDisposable) {
            teacherCountDisposable = RetrofitHelper
                    .create(UserInfoApi.class)
                    .getTeacherCount()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onTeacherCountLoaded(holder, resultResponse),
                            throwable -> onTeacherCountError(throwable));
        }
    }

    private void onTeacherCountLoaded(AskViewHolder holder, ResultResponse<Integer> resultResponse) throws Exception {
        if (!TextUtils.isEmpty(resultResponse.getResult().toString())) {
            holder.askTipsView.setText("当前有" + resultResponse.getResult() + "位空闲老师");
        }
        teacherCountDisposable = null;
    }

    private void onTeacherCountError(Throwable throwable) throws Exception {
        teacherCountDisposable = null;
    }

    public void cancelTeacherCountRequest() {
        if (teacherCountDisposable != null) {
            teacherCountDisposable.dispose();
            teacherCountDisposable = null;
        }
    }

    public interface GroupItemClickListener {

        /**
         * 点击问老师item
         */
        void onAskClick();

        /**
         * 点击item监听
         */
        void onGroupClick(AoGroup group);

        /**
         * 长按item监听
         */
        boolean onGroupLongClick(View view, AoGroup group);

    }

    class GroupViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView nameView;
        private TextView updateTimeView;
        private TextView latestMessageView;
        private TextView newMessageCountView;

        GroupViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_group_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_group_name);
            updateTimeView = (TextView) itemView.findViewById(R.id.tv_update_time);
            latestMessageView = (TextView) itemView.findViewById(R.id.tv_latest_message);
            newMessageCountView = (TextView) itemView.findViewById(R.id.tv_new_msg_number);
        }

        private void bindGroupLatestMessage(AoGroup group, AoMessage lastMessage) {
            long time = System.currentTimeMillis() - group.getUpdateTime();
            if (time < TimeUnit.MINUTES.toMillis(5)) {
                if (lastMessage == null || TextUtils.isEmpty(lastMessage.getMessage()) || (lastMessage.getType() != ImContentType.Notice && lastMessage.getType() != ImContentType.Text)) {
                    latestMessageView.setText("已通知多位老师抢答问题");
                } else {
                    latestMessageView.setText(lastMessage.getMessage());
                }
            } else {
                AoMessageDao dao = GreenDaoManager.getInstance().getDaoSession().getAoMessageDao();
                QueryBuilder<AoMessage> queryBuilder = dao.queryBuilder();
                long count = queryBuilder
                        .where(queryBuilder.and(AoMessageDao
                                        .Properties.groupId.eq(group.getGroupId()),
                                AoMessageDao.Properties.type.eq(ImContentType.AddQuestionMoney.code())))
                        .buildCount()
                        .count();
                if (time < TimeUnit.MINUTES.toMillis(25)) {
                    if (count <= 0) {
                        AoMessage message = new AoMessage();
                        message.setType(ImContentType.AddQuestionMoney);
                        message.setSender(LoginPrefs.getUserName());
                        message.setMessage("问题太久无人应答？试试 #增加问题赏金#");
                        message.setGroupId(group.getGroupId());
                        message.setId(StringUtil.get36UUID());
                        message.setRecevier(group.getRecevier());
                        dao.insertOrReplace(message);
                        latestMessageView.setText(message.getMessage());
                    } else {
                        if (lastMessage == null || TextUtils.isEmpty(lastMessage.getMessage()) || (lastMessage.getType() != ImContentType.Notice && lastMessage.getType() != ImContentType.Text && lastMessage.getType() != ImContentType.AddQuestionMoney)) {
                            latestMessageView.setText("已通知多位老师抢答问题");
                        } else {
                            latestMessageView.setText(lastMessage.getMessage());
                        }
                    }
                } else {
                    if (count != 0) {
                        queryBuilder.where(queryBuilder.and(AoMessageDao
                                        .Properties.groupId.eq(group.getGroupId()),
                                AoMessageDao.Properties.type.eq(ImContentType.AddQuestionMoney.code())))
                                .buildDelete()
                                .executeDeleteWithoutDetachingEntities();
                    }
                    lastMessage = ChatMessageManager.getInstance().getMessageStore().getLastMessage(group.getGroupId());
                    if (lastMessage == null || TextUtils.isEmpty(lastMessage.getMessage()) || (lastMessage.getType() != ImContentType.Notice && lastMessage.getType() != ImContentType.Text)) {
                        latestMessageView.setText("已通知多位老师抢答问题");
                    } else {
                        latestMessageView.setText(lastMessage.getMessage());
                    }
                }
            }
        }

    }

    class AskViewHolder extends RecyclerView.ViewHolder {

        private View askLayout;
        private TextView askTipsView;

        AskViewHolder(View itemView) {
            super(itemView);
            askLayout = itemView.findViewById(R.id.layout_ask);
            askTipsView = (TextView) itemView.findViewById(R.id.tv_ask_tips);
        }

    }

    class SearchViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout searchLayout;

        SearchViewHolder(View itemView) {
            super(itemView);
            searchLayout = (LinearLayout) itemView.findViewById(R.id.search_layout);
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (0 == position) {
            return 0;
        } else if (1 == position) {
            return 1;
        } else {
            return 2;
        }
    }

}
