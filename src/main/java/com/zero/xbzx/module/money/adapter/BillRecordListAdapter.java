package com.zero.xbzx.module.money.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * @describe 账单记录列表适配器基类
 *
 *
 */
public abstract class BillRecordListAdapter<T> extends RecyclerView.Adapter<BillRecordViewHolder> {

}
