/*
 * Builds and drives the exchange record screen with the same refresh and paging protocol as the
 * voucher list. bindViews sets the title, the list, a VoucherExchangeRecordAdapter carrying the
 * receive listener, and the gesture callbacks. The caller reports pages back through showRecords,
 * appendRecords, showEmptyView and finishLoading. After a successful receive,
 * showReceiveSuccessDialog marks the row and shows a modal confirmation. bindViews must run first,
 * because the other methods use the fields it assigns.
 */
package com.zero.xbzx.module.money.delegate;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.model.VoucherExchangeInfo;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.module.money.adapter.VoucherExchangeRecordAdapter;

import java.util.List;

/**
 * 兑换记录ui代理
 * 包名: com.zero.xbzx.module.money.delegate
 */
public class VoucherExchangeRecordDelegate extends BaseViewDelegate {

    /**
     * Set in bindViews; showReceiveSuccessDialog checks for null so that it can still show its
     * dialog before the list exists.
     */
    private SmartRefreshLayout refreshLayout;
    private VoucherExchangeRecordAdapter recordAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_voucher_exchange_record;
    }


    /**
     * bindViews
     *
     * @param refreshTask  下拉刷新的回调
     * @param loadMoreTask 加载更多回调task
     * @param listener     领取的回调
     */
    public void bindViews(Runnable refreshTask, Runnable loadMoreTask,
                          VoucherExchangeRecordAdapter.VoucherReceiveListener listener) {
        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        titleTextView.setText("兑换记录");

        RecyclerView exchangeRecordList = (RecyclerView) findViewById(R.id.rv_voucher_exchange_list);
        exchangeRecordList.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration decoration =
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable itemDivider = ContextCompat.getDrawable(getContext(),
                R.drawable.common_item_divider_shape);
        // The custom divider is used only if the drawable resolves; otherwise the default divider
        // stays.
        if (itemDivider != null) {
            decoration.setDrawable(itemDivider);
        }
        exchangeRecordList.addItemDecoration(decoration);
        recordAdapter = new VoucherExchangeRecordAdapter(getContext());
        recordAdapter.setReceiveListener(listener);
        exchangeRecordList.setAdapter(recordAdapter);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        // Pull-to-refresh goes through onLoadMore to run refreshTask, and load-more goes through
        // onRefresh to run loadMoreTask.
        refreshLayout.setOnRefreshListener((com.scwang.smartrefresh.layout.listener.OnRefreshListener) (refreshLayout) ->
                VoucherExchangeRecordDelegate.onLoadMore(refreshTask, refreshLayout));
        refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) (refreshLayout) ->
                VoucherExchangeRecordDelegate.onRefresh(loadMoreTask, refreshLayout));
    }


    /**
     * 下拉刷新
     *
     * @param refreshTask 下拉刷新监听事件
     * @param refreshLayout 下拉刷新布局
     */
    private static void onLoadMore(Runnable refreshTask,
                                   com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        // A null task ignores the gesture; ending the refresh is left to showRecords or
        // showEmptyView.
        if (refreshTask != null) {
            refreshTask.run();
        }
    }

    /**
     * 加载更多
     *
     * @param loadTask 加载更多监听事件
     * @param refreshLayout 下拉刷新布局
     */
    private static void onRefresh(Runnable loadTask,
                                  com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        // A null task ignores the gesture; ending the load-more is left to appendRecords or
        // finishLoading.
        if (loadTask != null) {
            loadTask.run();
        }
    }


    /**
     * 显示空布局
     */
    public void showEmptyView() {
        findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
        findViewById(R.id.rv_voucher_exchange_list).setVisibility(View.GONE);
        // Ends the refresh and sets no-more-data, so an empty list cannot trigger load-more.
        refreshLayout.finishRefresh();
        refreshLayout.setNoMoreData(true);
    }

    /**
     * 完成加载
     */
    public void finishLoading() {
        refreshLayout.finishLoadMoreWithNoMoreData();
    }

    /**
     * 显示兑换记录
     * @param records 兑换记录列表
     */
    public void showRecords(List<VoucherExchangeInfo> records) {
        refreshLayout.finishRefresh();
        // Resets no-more-data so paging can resume after a fresh first page.
        refreshLayout.setNoMoreData(false);
        findViewById(R.id.layout_empty).setVisibility(View.GONE);
        findViewById(R.id.rv_voucher_exchange_list).setVisibility(View.VISIBLE);
        recordAdapter.setItems(records);
    }

    /**
     * 添加记录
     * @param records 兑换记录列表
     */
    public void appendRecords(List<VoucherExchangeInfo> records) {
        // Ends the load-more only; call finishLoading once the final page is in.
        refreshLayout.finishLoadMore();
        recordAdapter.addItems(records);
    }


    /**
     * 显示领取成功弹出框
     * @param voucherInfoText 卡券信息
     * @param position 列项下标
     */
    public void showReceiveSuccessDialog(String voucherInfoText,int position) {
        // The row is updated before the dialog appears. When no adapter exists yet, the dialog is
        // still shown.
        if (recordAdapter != null) {
            recordAdapter.markReceived(position);
        }
        // The layout is inflated with a null parent, because the dialog provides its own window
        // via setContentView.
        Dialog dialog = new Dialog(getContext(), R.style.custom_dialog2);
        View dialogView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_receive_voucher_success, null, false);
        TextView voucherInfoTextView = (TextView) dialogView.findViewById(R.id.tv_voucher_info);
        voucherInfoTextView.setText(voucherInfoText);
        // The OK button is the only way out: setCancelable(false) ignores the back key and
        // setCanceledOnTouchOutside(false) ignores taps outside.
        dialogView.findViewById(R.id.tv_sure).setOnClickListener((view)->
                dismissDialog(dialog,view));
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * 回收弹出框
     *
     * @param dialog 弹出框
     * @param view   所属布局
     */
    private static void dismissDialog(Dialog dialog, View view) {
        // The view argument is not used; the click only dismisses the dialog that the lambda
        // captured.
        dialog.dismiss();
    }

}
