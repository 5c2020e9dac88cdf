/*
 * Lists voucher exchange records held by the base adapter, each with an amount, a creation time
 * and a receive label. Tapping the label of a record in state 0 calls the VoucherReceiveListener
 * with the record and the position it was bound at. markReceived then sets that record's state to
 * 1 and rebinds the row, so it shows the grey received label.
 */
package com.zero.xbzx.module.money.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.model.VoucherExchangeInfo;
import com.zero.xbzx.common.adapter.BaseAdapter;
import com.zero.xbzx.common.util.DateUtils2;

/**
 * @describe 代金券兑换记录适配器
 *
 *
 */
public class VoucherExchangeRecordAdapter extends BaseAdapter {

    private VoucherReceiveListener listener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindExchangeRecord((ExchangeRecordViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createExchangeRecordViewHolder(parent, viewType);
    }

    public VoucherExchangeRecordAdapter(Context context) {
        super(context);
    }

    @NonNull
    public ExchangeRecordViewHolder createExchangeRecordViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ExchangeRecordViewHolder(getInflater().inflate(R.layout.item_voucher_exchange_layout, parent, false));
    }

    public void bindExchangeRecord(@NonNull ExchangeRecordViewHolder holder, int position) {
        VoucherExchangeInfo info = (VoucherExchangeInfo) getItem(position);
        if (info != null) {
            // State 0 shows the blue receive label; any other state shows the grey received label.
            holder.stateView.setText(info.getExchangeState() == 0 ? "领取" : "已领取");
            holder.stateView.setTextColor(Color.parseColor(info.getExchangeState() == 0 ? "#007AFF" : "#999999"));
            // The click handler is set on every bind, even for received rows, and onReceiveClick
            // ignores those.
            holder.stateView.setOnClickListener(v -> onReceiveClick(info, position, v));
            String countStr = String.valueOf(info.getAmount() / 100) + "学豆";
            holder.amountView.setText(countStr);
            holder.timeView.setText(DateUtils2.formatTime(info.getCreateTime()));
        }
    }

    private void onReceiveClick(VoucherExchangeInfo info, int position, View v) {
        // A received record or a missing listener makes the tap do nothing.
        if (info.getExchangeState() == 0 && listener != null) {
            listener.receiveVoucher(info, position);
        }
    }

    public void markReceived(int position) {
        // Out-of-range positions such as -1 or one past the end are ignored rather than read.
        if (position > -1 && position < getItemCount()) {
            VoucherExchangeInfo info = (VoucherExchangeInfo) getItem(position);
            info.setExchangeState(1);
            // Rebinding the row swaps its label to the received text and turns later taps into
            // no-ops.
            notifyItemChanged(position);
        }
    }

    class ExchangeRecordViewHolder extends RecyclerView.ViewHolder {

        private TextView amountView;
        private TextView stateView;
        private TextView timeView;

        ExchangeRecordViewHolder(@NonNull View view) {
            super(view);
            amountView = view.findViewById(R.id.tv_voucher_amount);
            timeView = view.findViewById(R.id.tv_exchange_time);
            stateView = view.findViewById(R.id.tv_exchange_state);
        }
    }

    public void setReceiveListener(VoucherReceiveListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the record and its bound position, the index that markReceived expects.
     */
    public interface VoucherReceiveListener {
        void receiveVoucher(VoucherExchangeInfo info, int position);
    }
}
