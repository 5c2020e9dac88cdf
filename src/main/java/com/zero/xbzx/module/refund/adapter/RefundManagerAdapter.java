/*
 * Shows a list of student refund appeals in a RecyclerView, one inflated row per appeal. The
 * RecyclerView callbacks hand off to createHolder and bindHolder. Binding fills the row's text
 * from the appeal through formatted string resources and loads the group avatar through
 * ImageLoader. It also wires the row's detail area to open ServiceBillDetailActivity with the
 * appeal attached. The Context passed to the constructor is kept for string formatting, image
 * loading and starting that activity.
 */
package com.zero.xbzx.module.refund.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.refunk.AoStudentAppeal;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.adapter.BaseAdapter;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.module.refund.presenter.ServiceBillDetailActivity;

public class RefundManagerAdapter extends BaseAdapter {

    /**
     * Kept from the constructor and used for getString, ImageLoader.with and startActivity.
     */
    private Context context;

    public RefundManagerAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from onCreateViewHolder, which always builds a
        // RefundManagerViewHolder.
        bindHolder((RefundManagerViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public RefundManagerViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated with attachToRoot false so the RecyclerView, not this call, adds them
        // to the parent.
        return new RefundManagerViewHolder(getInflater().inflate(R.layout.item_student_refund_layout, parent,
                false));
    }

    public void bindHolder(@NonNull RefundManagerViewHolder holder, int position) {

        // The item is cast from BaseAdapter's untyped storage. A null item skips all binding, so
        // the row keeps whatever it showed before.
        AoStudentAppeal appeal = (AoStudentAppeal) getItem(position);

        if (appeal != null) {
            holder.tvRefundNumber.setText(context.getString(R.string.refund_manager_refund_number, appeal.getServiceno()));
            // The type label is one fixed string resource, the same for every row.
            holder.tvRefundType.setText(R.string.refund_manager_refund_type);
            // The avatar and group name come from the appeal's group; without one they are reset.
            if (appeal.getAoGroup() != null) {
                ImageLoader.with(context)
                        .load(appeal.getAoGroup().getGroupAvatar())
                        .placeholder(AppConfig.getLauncherIconRes())
                        .into(holder.ivGroupAvatar);
                holder.tvGroupName.setText(appeal.getAoGroup().getGroupName());
            } else {
                // A load still pending for the row's previous appeal is cancelled first.
                ImageLoader.with(context).clear(holder.ivGroupAvatar);
                holder.ivGroupAvatar.setImageResource(AppConfig.getLauncherIconRes());
                holder.tvGroupName.setText("");
            }
            holder.tvRefundReason.setText(context.getString(R.string.refund_manager_refund_reason, appeal.getReason()));
            holder.tvRefundDes.setText(context.getString(R.string.refund_manager_refund_des, appeal.getDetails()));
            holder.tvRefundState.setText(appeal.getStatusDes());
            holder.tvRefundStateDes.setText(appeal.getProgressDes());
            // The listener captures this appeal and is replaced on every bind, so a recycled row
            // always opens the appeal it currently shows.
            holder.layoutRefundDetail.setOnClickListener(v -> openDetail(appeal, v));
        }
    }

    private void openDetail(AoStudentAppeal appeal, View view) {
        Intent intent = new Intent(context, ServiceBillDetailActivity.class);
        // The appeal travels under the key refundInfo, and the detail screen must read it with the
        // same key. putExtra accepts it only because AoStudentAppeal is Serializable or
        // Parcelable.
        intent.putExtra("refundInfo",appeal);
        context.startActivity(intent);
    }

    /**
     * Looks up each row view once, at creation, so binding never searches the layout again.
     */
    class RefundManagerViewHolder extends RecyclerView.ViewHolder {

        private TextView tvRefundNumber;
        private TextView tvRefundType;
        private ImageView ivGroupAvatar;
        private TextView tvGroupName;
        private TextView tvRefundReason;
        private TextView tvRefundDes;
        private TextView tvRefundState;
        private TextView tvRefundStateDes;
        private LinearLayout layoutRefundDetail;

        RefundManagerViewHolder(final View view) {
            super(view);
            tvRefundNumber = (TextView) view.findViewById(R.id.tv_refund_number);
            tvRefundType = (TextView) view.findViewById(R.id.tv_refund_type);
            ivGroupAvatar = (ImageView) view.findViewById(R.id.iv_group_avatar);
            tvGroupName = (TextView) view.findViewById(R.id.tv_group_name);
            tvRefundReason = (TextView) view.findViewById(R.id.tv_refund_reason);
            tvRefundDes = (TextView) view.findViewById(R.id.tv_refund_des);
            tvRefundState = (TextView) view.findViewById(R.id.tv_refund_state);
            tvRefundStateDes = (TextView) view.findViewById(R.id.tv_refund_state_des);
            layoutRefundDetail = (LinearLayout) view.findViewById(R.id.layout_refund_detail);


        }
    }
}
