/*
 * View side of the purse screen. bindRefreshCallbacks sets the title, hooks the SmartRefreshLayout
 * gestures to the two Runnables and attaches a PursetlistAdapter. Each result method ends its
 * matching refresh or load-more animation. showPurseList replaces the items and turns load-more
 * back on, and appendPurseList adds a page. resetPurseList clears the list and turns paging off,
 * and finishLoadMoreNoData marks paging as finished.
 */
package com.zero.xbzx.module.messagecenter.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.PayOrder;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.module.messagecenter.adapter.PursetlistAdapter;

import java.util.List;

public class TeacherPurseViewDelegate extends BaseViewDelegate {
    private PursetlistAdapter purseAdapter;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.teacher_purse;
    }

    /**
     * Must run before any other public method, since it creates refreshLayout and purseAdapter,
     * which those methods use.
     */
    public void bindRefreshCallbacks(Runnable refreshRun, Runnable loadMoreRun) {
        ((TextView) findViewById(R.id.tv_title)).setText("学霸钱包");
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        // The casts tell each lambda which listener interface it implements.
        refreshLayout.setOnRefreshListener((OnRefreshListener) layout -> invokeRefresh(refreshRun, layout));
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) layout -> invokeLoadMore(loadMoreRun, layout));
        RecyclerView rv_purse_list = (RecyclerView) findViewById(R.id.rv_purse_list);
        rv_purse_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        purseAdapter = new PursetlistAdapter(getContext());
        rv_purse_list.setAdapter(purseAdapter);
    }

    /**
     * A null task is skipped; ending the animation is left to the result methods below.
     */
    private static void invokeRefresh(Runnable refreshTask, RefreshLayout layout) {
        if (refreshTask != null) {
            refreshTask.run();
        }
    }

    private static void invokeLoadMore(Runnable loadMoreTask, RefreshLayout layout) {
        if (loadMoreTask != null) {
            loadMoreTask.run();
        }
    }


    public void resetPurseList() {
        refreshLayout.finishRefresh();
        // Setting no-more-data to true stops load-more from firing on the empty list until
        // showPurseList turns it back on.
        refreshLayout.setNoMoreData(true);
        purseAdapter.setItems(null);
    }

    public void finishLoadMoreNoData() {
        refreshLayout.finishLoadMoreWithNoMoreData();
    }

    public void showPurseList(List<PayOrder> payOrders) {
        refreshLayout.finishRefresh();
        // A fresh first page clears any earlier no-more-data state, so paging can resume.
        refreshLayout.setNoMoreData(false);

        purseAdapter.setItems(payOrders);
    }

    public void appendPurseList(List<PayOrder> payOrders) {
        // Only the load-more animation is ended; the no-more-data flag keeps its current value.
        refreshLayout.finishLoadMore();
        purseAdapter.addItems(payOrders);
    }
}
