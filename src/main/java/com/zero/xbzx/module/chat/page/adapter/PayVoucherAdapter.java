/*
 * Binds voucher records into list rows and turns a tap on a usable voucher into a selection. Each
 * row is inflated once into a VoucherHolder that caches its views; bindVoucher then sets the
 * backgrounds from availability and type, shows the amount and expiry, and wires the click. A
 * click on an available voucher posts a select_pay_voucher event carrying that voucher and then
 * finishes PayVoucherListActivity, so the list works as a picker that hands back its choice
 * through the event bus.
 */
package com.zero.xbzx.module.chat.page.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.model.VoucherInfo;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.adapter.BaseAdapter;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.util.DateUtils2;
import com.zero.xbzx.module.chat.page.presenter.PayVoucherListActivity;

import java.text.DecimalFormat;

public class PayVoucherAdapter extends BaseAdapter {


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every view type gets a VoucherHolder from onCreateViewHolder, so this cast holds for all
        // rows.
        bindVoucher((VoucherHolder) holder,position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createVoucherHolder(parent,viewType);
    }

    public PayVoucherAdapter(Context context) {
        super(context);
    }

    @NonNull
    public VoucherHolder createVoucherHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = getInflater().inflate(R.layout.item_voucher_layout, parent, false);
        return new VoucherHolder(itemView);
    }

    public void bindVoucher(@NonNull VoucherHolder holder, int position) {
        // A null item skips binding entirely.
        final VoucherInfo group = (VoucherInfo) getItem(position);
        if (group == null) {
            return;
        }
        // An available value of 0 marks a voucher as unusable, so it gets a plain white row and
        // the disabled shape; usable rows get the ripple background as tap feedback.
        holder.itemView.setBackgroundResource(group.getAvailable() != 0? R.drawable.common_bg_ripple_effect : R.color.white);
        if(group.getAvailable() == 0){
            holder.layoutView.setBackgroundResource(R.drawable.shape_bg_voucher_disable);
        }else{
            // Type 1 gets its own enabled shape, while type 2 and every other type share the same
            // one.
            if (group.getType() == 1) {
                holder.layoutView.setBackgroundResource(R.drawable.shape_bg_voucher_enable2);
            } else if (group.getType() == 2) {
                holder.layoutView.setBackgroundResource(R.drawable.shape_bg_voucher_enable);
            } else{
                holder.layoutView.setBackgroundResource(R.drawable.shape_bg_voucher_enable);
            }
        }
        // questionLayout is shown only for type 2; infoView is shown for every other type.
        holder.questionLayout.setVisibility(group.getType() == 2 ? View.VISIBLE : View.GONE);
        holder.infoView.setVisibility(group.getType() == 2 ? View.GONE : View.VISIBLE);

        holder.nameView.setText(group.getTypeName());
        DecimalFormat df = new DecimalFormat("0.0");
        // The amount is divided by 100 and shown with exactly one decimal: 1250 becomes 12.5, and
        // 1999 becomes 20.0.
        holder.countView.setText(String.valueOf(df.format(group.getAmount() * 1d / 100)));
        holder.infoView.setText(group.getDescription());

        String maxTime = "有效期至：" + DateUtils2.formatDate(group.getExpireTime());
        // Expiry is compared in milliseconds against the current clock. A time at or before now
        // shows the expired label instead of the date.
        holder.timeView.setText(group.getExpireTime() <= System.currentTimeMillis() ? "已过期" : maxTime);

        holder.itemView.setOnClickListener(v -> {
            onVoucherClick(group, v);
        });
    }

    /**
     * Taps on unavailable vouchers do nothing. The selection event is posted before the list
     * screen is finished.
     */
    private static void onVoucherClick(VoucherInfo voucherInfo, View v) {
        if (voucherInfo.getAvailable() != 0) {
            EventBus.getInstance().post(new Event("select_pay_voucher", voucherInfo));
            ActivityStack.getInstance().finishActivityOfClass(PayVoucherListActivity.class);
        }
    }

    /**
     * Looks up each child view once per inflated row, so rebinding only sets values.
     */
    class VoucherHolder extends RecyclerView.ViewHolder {
        private View layoutView;
        private TextView nameView;
        private TextView countView;
        private TextView timeView;
        private View questionLayout;
        private TextView infoView;

        VoucherHolder(@NonNull View itemView) {
            super(itemView);
            layoutView = itemView.findViewById(R.id.layout_voucher);
            nameView = (TextView) itemView.findViewById(R.id.tv_voucher_name);
            countView = (TextView) itemView.findViewById(R.id.tv_voucher_count);
            timeView = (TextView) itemView.findViewById(R.id.tv_voucher_time);
            questionLayout = itemView.findViewById(R.id.layout_question_voucher);
            infoView = (TextView) itemView.findViewById(R.id.tv_charge_voucher_info);
        }

    }
}
