/*
 * Lists refund results in a RecyclerView with a single row layout and appends new pages of appeals
 * at the end. Binding formats the update date and shows the amount divided by 100. It also maps
 * the numeric status to a fixed label and shows the order number and remarks. Tapping a row's
 * detail area opens no screen here. Instead it builds an AoGroup carrying only the appeal's group
 * id and hands it to the listener set through setOnGroupItemClickListener.
 */
package com.zero.xbzx.module.refund.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.refunk.AoStudentAppeal;
import com.zero.xbzx.common.adapter.BaseAdapter;
import com.zero.xbzx.common.util.DateUtils2;

import java.util.List;

public class RefundResultlistAdapter extends BaseAdapter<AoStudentAppeal, RecyclerView.ViewHolder> {

    /**
     * A scratch value rewritten on every bind; it holds only the label of the last row bound.
     */
    private String statusText;
    /**
     * Stays null until set, and while it is null, detail taps do nothing.
     */
    private GroupItemClickListener groupItemClickListener;

    public RefundResultlistAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one layout, so 0 is the only view type.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so an item's id changes whenever rows are inserted or removed
        // before it.
        return position;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return  new RefundResultlistAdapter.ResultViewHolder(getInflater().inflate(R.layout.item_refund_result_layout, parent,
                false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The model is read straight from the backing list by position rather than through
        // getItem.
        bindHolder((RefundResultlistAdapter.ResultViewHolder) holder, getItems().get(position), position);
    }

    class ResultViewHolder extends RecyclerView.ViewHolder {

        private TextView tvUpdateTime;
        private TextView tvMoney;
        private TextView tvUserName;
        private TextView tvRefundReason;
        private TextView tvRefundMark;
        private TextView tvRefundState;
        private TextView tvRefundOrderNo;
        private LinearLayout llSeeDetail;

        ResultViewHolder(View view) {
            super(view);
            tvUpdateTime = (TextView) view.findViewById(R.id.tv_update_time);
            tvMoney = (TextView) view.findViewById(R.id.tv_money);
            tvUserName = (TextView) view.findViewById(R.id.refund_user_name);
            tvRefundReason = (TextView) view.findViewById(R.id.tv_refund_reason);
            tvRefundMark = (TextView) view.findViewById(R.id.tv_refund_mark);
            tvRefundState = (TextView) view.findViewById(R.id.tv_refund_state);
            tvRefundOrderNo = (TextView) view.findViewById(R.id.tv_refund_orderno);
            llSeeDetail = (LinearLayout) view.findViewById(R.id.ll_see_detail);
        }
    }

    private void bindHolder(RefundResultlistAdapter.ResultViewHolder holder, AoStudentAppeal model, int position) {

        if (model != null) {
            holder.tvUpdateTime.setText(DateUtils2.formatDate(model.getUpdateTime()));
            String money = ""+(model.getMoney()/100);
            holder.tvMoney.setText(money);
            holder.tvUserName.setText(model.getNickname());
            holder.tvRefundReason.setText(model.getReason());

            // Status codes 0 to 3 each map to one fixed label; any other code shows an empty state
            // text.
            switch (model.getStatus()){
                case 0:
                    statusText = "提交申请";
                    break;
                case 1:
                    statusText = "已受理";
                    break;
                case 2:
                    statusText = "审核通过";
                    break;
                case 3:
                    statusText = "审核不通过";
                    break;
                default:
                    statusText = "";
                    break;

            }

            holder.tvRefundState.setText(statusText);
            holder.tvRefundOrderNo.setText(model.getServiceno());
            holder.tvRefundMark.setText(model.getDetails());
            // The lambda captures this row's model, so a recycled row reports the appeal it
            // currently shows.
            holder.llSeeDetail.setOnClickListener(v -> {
                onDetailClick(model, v);
            });
        }
    }

    private void onDetailClick(AoStudentAppeal model,View v){
        if (groupItemClickListener != null) {
            // Only the group id is set on the new AoGroup, and every other field is left at its
            // default.
            AoGroup aoGroup = new AoGroup();
            aoGroup.setGroupId(model.getGroupId());
            groupItemClickListener.onItemClick(aoGroup);
        }
    }

    /*
     * 插入列表项
     */
    @Override
    public void addItems(@Nullable List<AoStudentAppeal> coolGroups) {

        // A null or empty list is ignored and nothing is notified. Otherwise the new items go
        // after the current ones and only the new range is announced. For example, with 10 rows
        // and 5 new appeals, positions 10 to 14 are reported as inserted.
        if (coolGroups != null && coolGroups.size()>0) {
            int startPosition = getItems().size();
            getItems().addAll(coolGroups);
            notifyItemRangeInserted(startPosition, coolGroups.size());
        }
    }

    /**
     * Callback for detail taps; it receives an AoGroup holding only the tapped appeal's group id.
     */
    public interface GroupItemClickListener {
        //当点击了item的时候回调
        void onItemClick(AoGroup aoGroup);
    }

    public void setOnGroupItemClickListener(RefundResultlistAdapter.GroupItemClickListener groupItemClickListener) {
        // Replaces any earlier listener, and passing null turns detail taps off.
        this.groupItemClickListener = groupItemClickListener;
    }
}
