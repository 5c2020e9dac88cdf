/*
 * Holds one bill record row's four text views, found once in the inflated item layout so binding
 * can set them directly.
 */
package com.zero.xbzx.module.money.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zero.xbzx.R;

/**
 * @describe 账单记录列表条目
 *
 *
 */
class BillRecordViewHolder extends RecyclerView.ViewHolder {

    public TextView categoryView;
    public TextView timeView;
    public TextView currTotalView;
    public TextView countView;

    /**
     * Each lookup yields null if the layout lacks that id, so the item layout must define all four
     * ids.
     */
    BillRecordViewHolder(View view) {
        super(view);
        categoryView = view.findViewById(R.id.tv_bill_record_category);
        timeView = view.findViewById(R.id.tv_bill_record_time);
        currTotalView = view.findViewById(R.id.tv_bill_record_curr_total);
        countView = view.findViewById(R.id.tv_bill_record_count);
    }
}
