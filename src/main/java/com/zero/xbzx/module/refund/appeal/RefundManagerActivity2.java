/*
 * Presents the refund list with pull-to-refresh and load-more, leaving the fetching to two
 * Runnables handed in through initView. The caller reports outcomes back through the remaining
 * public methods: a fresh page replaces the adapter's items, a further page appends to them, and
 * the empty view is shown only after a successful refresh that leaves the adapter with no items.
 */
package com.zero.xbzx.module.refund.appeal;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zero.xbzx.R;
import com.zero.xbzx.api.refunk.AoStudentAppeal;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.module.refund.adapter.RefundManagerAdapter;

import java.util.List;

public class RefundManagerActivity2 extends BaseViewDelegate {

    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    private RefundManagerAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refund_manager;
    }

    /**
     * Either Runnable may be null, in which case that gesture still animates but triggers no load.
     */
    public void initView(Runnable refreshListener, Runnable loadMoreListener) {
        ((TextView) findViewById(R.id.tv_title)).setText("退款管理");
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        // The cast picks the OnRefreshListener overload for the lambda; the layout argument is
        // passed along but not used.
        refreshLayout.setOnRefreshListener((OnRefreshListener) (layout -> onRefreshCallback(refreshListener, layout)));
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) (layout -> onLoadMoreCallback(loadMoreListener, layout)));
        emptyView = findViewById(R.id.layout_empty);

        RecyclerView rvRefundList = (RecyclerView) findViewById(R.id.rv_refund_list);
        rvRefundList.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.refund_item_divider_shape);
        if (dividerDrawable != null) {
            divider.setDrawable(dividerDrawable);
        }
        rvRefundList.addItemDecoration(divider);
        adapter = new RefundManagerAdapter(getContext());
        rvRefundList.setAdapter(adapter);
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
     * A null or empty list is ignored, so the items already shown stay on screen.
     */
    public void setRefundList(List<AoStudentAppeal> groupAppealList) {
        if (groupAppealList == null || groupAppealList.isEmpty()) {
            return;
        }

        this.adapter.setItems(groupAppealList);
    }

    /**
     * Ends the refresh and blocks further load-more; the empty view turns on only if the adapter
     * already holds no items, and is not turned off here.
     */
    public void onRefreshSuccess() {
        refreshLayout.finishRefresh();
        refreshLayout.setNoMoreData(true);
        if (this.adapter.getItems().isEmpty()) {
            this.emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends a load-more and marks that no more data follows.
     */
    public void onRefreshFailed() {
        refreshLayout.finishLoadMoreWithNoMoreData();
    }

    /**
     * Used for a non-empty first page: clears the empty view, re-enables load-more and replaces
     * the items.
     */
    public void showRefreshedList(List<AoStudentAppeal> groupAppealList) {
        refreshLayout.finishRefresh();
        refreshLayout.setNoMoreData(false);
        this.emptyView.setVisibility(View.GONE);
        this.adapter.setItems(groupAppealList);
    }

    /**
     * Stops the load-more spinner and appends the next page after the existing items.
     */
    public void appendRefundList(List<AoStudentAppeal> groupAppealList) {
        refreshLayout.finishLoadMore();
        this.adapter.addItems(groupAppealList);
    }
}
