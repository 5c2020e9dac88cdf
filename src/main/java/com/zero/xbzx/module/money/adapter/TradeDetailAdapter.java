/*
 * Shows payment orders as bill rows from a list the adapter owns, which setOrders replaces and
 * appendOrders extends. RecyclerView's create and bind callbacks hand off to
 * createBillRecordViewHolder and bindBillRecord. Each row gets a category made from the order type
 * and pay way names, a formatted creation time, and an amount converted from cents with a sign
 * chosen by type.
 */
package com.zero.xbzx.module.money.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.PayOrder;
import com.zero.xbzx.api.chat.model.enums.OrderType;
import com.zero.xbzx.api.chat.model.enums.PayWay;
import com.zero.xbzx.common.util.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @describe 交易明细列表适配器
 *
 *
 */
public class TradeDetailAdapter extends BillRecordListAdapter {

    /**
     * Never null; callers' elements are copied in by addAll, so later changes to a caller's list
     * do not alter the rows.
     */
    private List<PayOrder> orders = new ArrayList<>();
    private DecimalFormat amountFormat = new DecimalFormat("0.00");

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindBillRecord((BillRecordViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createBillRecordViewHolder(parent, viewType);
    }

    public void setOrders(List<PayOrder> orders) {
        this.orders.clear();
        // A null or empty argument leaves the rows cleared, and the whole list is still redrawn.
        if (orders != null && !orders.isEmpty()) {
            this.orders.addAll(orders);
        }
        notifyDataSetChanged();
    }

    public void appendOrders(List<PayOrder> orders) {
        if (orders != null && !orders.isEmpty()) {
            // Only the new range is announced, e.g. 10 existing rows plus 5 new gives an insert at
            // index 10 with count 5.
            int index = this.orders.size();
            this.orders.addAll(orders);
            notifyItemRangeInserted(index, orders.size());
        }
    }

    @NonNull
    public BillRecordViewHolder createBillRecordViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BillRecordViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_bill_record, parent, false)
        );
    }

    public void bindBillRecord(@NonNull BillRecordViewHolder viewHolder, int position) {
        // Assumes position is below the list size, which holds for positions RecyclerView takes
        // from getItemCount.
        PayOrder order = orders.get(position);
        if (order != null) {
            String category = OrderType.getOrderType(order.getType()).name() + "-" + PayWay.getPayWay(order.getWay()).name();
            viewHolder.categoryView.setText(category);
            viewHolder.timeView.setText(DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", order.getCreateTime()));
            // Amount is in cents, so 1234 shows as 12.34 and 5 as 0.05 under the two-decimal
            // pattern.
            double amount = order.getAmount() * 1.0 / 100.0;
            String amountStr = amountFormat.format(amount);
            // Types 3 to 5 get a plus sign and 0 to 2 a minus sign; any other type keeps the bare
            // amount.
            if (order.getType() == 3 ||
                    order.getType() == 4 ||
                    order.getType() == 5) {
                amountStr = "+" + amountStr;
            } else if (order.getType() == 0 ||
                    order.getType() == 1 ||
                    order.getType() == 2) {
                amountStr = "-" + amountStr;
            }
            viewHolder.countView.setText(amountStr);
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
}
