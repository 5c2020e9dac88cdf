/*
 * Builds and drives the voucher list screen. bindViews sets the title, a vertical RecyclerView
 * with a divider and a VoucherAdapter, and wires the SmartRefreshLayout gestures to tasks supplied
 * by the caller. The caller then reports results back through four methods: showVoucherList for a
 * first page, appendVouchers for a further page, showEmptyView when nothing came back and
 * finishLoading when paging is over. bindViews must run before any of those methods, because they
 * use the refreshLayout and voucherAdapter fields it assigns.
 */
package com.zero.xbzx.module.money.delegate;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.model.VoucherInfo;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.module.money.adapter.VoucherAdapter;

import java.util.List;

/**
 * 卡券详情UI代理
 * 包名: com.zero.xbzx.module.money.delegate
 */
public class VoucherDetailDelegate extends BaseViewDelegate {

    /**
     * Assigned in bindViews; every result method uses it to end the refresh or load-more state it
     * started.
     */
    private SmartRefreshLayout refreshLayout;
    private VoucherAdapter voucherAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_voucher_detail;
    }

    /**
     * 绑定监听事件
     *
     * @param refreshTask    下拉刷新监听事件
     * @param loadMoreTask   加载更多监听事件
     * @param deleteListener 代金券删除监听事件
     */
    public void bindViews(Runnable refreshTask, Runnable loadMoreTask,
                          VoucherAdapter.VoucherDeleteListener deleteListener) {
        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        titleTextView.setText("券");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_voucher_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration decoration =
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable itemDivider = ContextCompat.getDrawable(getContext(),
                R.drawable.common_item_divider_shape);
        // The drawable is applied only when the resource resolves; otherwise the decoration keeps
        // its own default divider.
        if (itemDivider != null) {
            decoration.setDrawable(itemDivider);
        }
        recyclerView.addItemDecoration(decoration);
        voucherAdapter = new VoucherAdapter(getContext());
        voucherAdapter.setDeleteListener(deleteListener);
        recyclerView.setAdapter(voucherAdapter);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        // Pull-to-refresh runs refreshTask through onLoadMore, and the load-more gesture runs
        // loadMoreTask through onRefresh. The lambda parameter shadows the field, so only the
        // layout handed in by the library is passed on.
        refreshLayout.setOnRefreshListener((com.scwang.smartrefresh.layout.listener.OnRefreshListener) (refreshLayout) ->
                VoucherDetailDelegate.onLoadMore(refreshTask, refreshLayout));
        refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) (refreshLayout) ->
                VoucherDetailDelegate.onRefresh(loadMoreTask, refreshLayout));
    }

    /**
     * 下拉刷新
     *
     * @param refreshTask 下拉刷新监听事件
     * @param refreshLayout 下拉刷新布局
     */
    private static void onLoadMore(Runnable refreshTask,
                                   com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        // A null task makes the gesture a no-op. The refreshLayout argument is not used here;
        // ending the refresh is left to showVoucherList or showEmptyView.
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
        // A null task makes the gesture a no-op; ending the load-more is left to appendVouchers or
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
        findViewById(R.id.rv_voucher_list).setVisibility(View.GONE);
        // Ends the pull-to-refresh and marks the list as having no more data, so the load-more
        // footer stops asking for pages of an empty list.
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
     * 展示代金券列表
     *
     * @param voucherList 代金券列表
     */
    public void showVoucherList(List<VoucherInfo> voucherList) {
        refreshLayout.finishRefresh();
        // Clears the no-more-data flag that showEmptyView or finishLoading may have set, so
        // load-more works again after a fresh first page.
        refreshLayout.setNoMoreData(false);
        findViewById(R.id.layout_empty).setVisibility(View.GONE);
        findViewById(R.id.rv_voucher_list).setVisibility(View.VISIBLE);
        voucherAdapter.setItems(voucherList);
    }

    /**
     * 加载代金券列表
     *
     * @param voucherList 代金券列表
     */
    public void appendVouchers(List<VoucherInfo> voucherList) {
        // Ends the load-more but leaves the no-more-data flag as it is; the caller calls
        // finishLoading when the last page has arrived.
        refreshLayout.finishLoadMore();
        voucherAdapter.addItems(voucherList);
    }

    /**
     * 移除指定位置的代金券
     *
     * @param position 列项下标
     */
    public void findCachedView(int position) {
        // Skips the call when bindViews has not created the adapter or the position is out of
        // range; for example, with 3 items, positions -1 and 3 are both ignored.
        if (voucherAdapter != null && position >= 0 && position < voucherAdapter.getItemCount()) {
            voucherAdapter.removeVoucher(position);
        }
    }

}
