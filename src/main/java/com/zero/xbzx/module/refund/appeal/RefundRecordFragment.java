/*
 * Presents the refund record list with pull-to-refresh and load-more, while the actual loading is
 * done by Runnables passed to initView. The caller then reports back: a fresh page replaces the
 * adapter's items, a further page is appended, and a refresh that returns nothing clears the list
 * and stops further loading.
 */
package com.zero.xbzx.module.refund.appeal;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zero.xbzx.R;
import com.zero.xbzx.api.refunk.AoStudentAppeal;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.module.refund.adapter.RefundResultlistAdapter;

import java.util.List;

public class RefundRecordFragment extends BaseViewDelegate {
    private RefundResultlistAdapter resultAdapter;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_refund_result;
    }

    public void initView(Runnable refreshListener, Runnable loadMoreListener) {
        ((TextView) findViewById(R.id.tv_title)).setText("退款记录");
        //下拉刷新上拉加载更多的控件初始化
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        // The casts pick the listener overloads for the lambdas; a null Runnable makes the gesture
        // do nothing beyond its animation.
        refreshLayout.setOnRefreshListener((OnRefreshListener) (layout -> onRefreshCallback(refreshListener, layout)));
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) (layout -> onLoadMoreCallback(loadMoreListener, layout)));
        //初始化列表控件
        RecyclerView rvRefundList = (RecyclerView) findViewById(R.id.rv_refund_list);
        rvRefundList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        resultAdapter = new RefundResultlistAdapter(getContext());
        rvRefundList.setAdapter(resultAdapter);
    }

    private static void onRefreshCallback(Runnable runnable, RefreshLayout layout) {
        if (runnable != null) {
            runnable.run();
        }
    }

    private static void onLoadMoreCallback(Runnable runnable, RefreshLayout layout) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Ends the refresh, disables load-more and passes null to the adapter's setItems so the old
     * records are dropped.
     */
    public void onRefreshSuccess() {
        refreshLayout.finishRefresh();
        refreshLayout.setNoMoreData(true);
        resultAdapter.setItems(null);
    }

    /**
     * Ends a load-more and marks that no further data exists.
     */
    public void onRefreshFailed() {
        refreshLayout.finishLoadMoreWithNoMoreData();
    }

    /**
     * Replaces the list with a fresh first page and allows loading more again.
     */
    public void showRefundList(List<AoStudentAppeal> groupAppealList) {
        refreshLayout.finishRefresh();
        refreshLayout.setNoMoreData(false);
        resultAdapter.setItems(groupAppealList);
    }

    /**
     * Stops the load-more spinner and appends the new page.
     */
    public void appendRefundList(List<AoStudentAppeal> groupAppealList) {
        refreshLayout.finishLoadMore();
        resultAdapter.addItems(groupAppealList);
    }

    public void setItemClickCallback(RefundResultlistAdapter.GroupItemClickListener groupItemClickListener) {
        // The adapter is created in initView, so a listener set before that call is ignored.
        if (resultAdapter != null) {
            resultAdapter.setOnGroupItemClickListener(groupItemClickListener);
        }
    }
}
