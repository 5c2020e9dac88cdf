/*
 * Shows the bill history list with pull-to-refresh and load-more from the smart refresh library.
 * setupView wires the header and footer to the caller's refresh and load-more runnables and
 * installs the list adapter. The caller then answers each load with one of the show or append
 * methods. Those methods end the refresh or load-more animation and switch between the list and
 * the empty layout. setupView must run first, because every other method uses the views it stores.
 */
package com.zero.xbzx.module.money.delegate;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.PayOrder;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.module.money.adapter.TradeDetailAdapter;

import java.util.List;

/**
 * 账单明细
 */
public class TradeDetailView extends BaseViewDelegate {
    private SmartRefreshLayout refreshLayout;
    private TradeDetailAdapter adapter;
    private RecyclerView billList;
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_view_trade_detail;
    }

    public void setupView(Runnable refresh, Runnable loadMore) {
        // Runs before the list is looked up, which is why onRefresh checks billList for null.
        setupRefresh(refresh, loadMore);
        TextView titleView = getViewById(R.id.tv_title);
        titleView.setText("账单明细");
        billList = getViewById(R.id.rv_bill_record_list);
        adapter = new TradeDetailAdapter();
        billList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
                false));

        billList.setAdapter(adapter);
        emptyView = getViewById(R.id.layout_empty);
    }

    private void setupRefresh(Runnable refresh, Runnable loadMore) {
        ClassicsHeader header = new ClassicsHeader(getContext());
        header.setBackgroundColor(getContext().getResources().getColor(R.color.common_page_bg));
        refreshLayout = getViewById(R.id.layout_refresh);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        // Casts select the pull-to-refresh and load-more listener overloads
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout1 -> onRefresh(refresh, refreshLayout1));
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout1 -> onLoadMore(loadMore, refreshLayout1));
    }

    /**
     * The caller's refresh runs first. The list then jumps to the top so the new first page is in
     * view.
     */
    private void onRefresh(Runnable refresh, RefreshLayout refreshLayout1) {
        if (refresh != null) {
            refresh.run();
        }

        if (billList != null) {
            billList.scrollToPosition(0);
        }
    }

    private static void onLoadMore(Runnable loadMore, RefreshLayout refreshLayout1) {
        if (loadMore != null) {
            loadMore.run();
        }
    }

    /**
     * The description header is hidden along with the list. showTradeDetails makes it visible
     * again.
     */
    public void showEmptyState() {
        refreshLayout.finishRefresh();
        // Marking no more data stops load-more from triggering while the list is empty.
        refreshLayout.setNoMoreData(true);
        emptyView.setVisibility(View.VISIBLE);
        billList.setVisibility(View.GONE);
        getViewById(R.id.tv_bill_records_desc).setVisibility(View.GONE);
    }

    public void finishLoading() {
        // Ends the load-more animation and blocks further load-more until showTradeDetails clears
        // the flag.
        refreshLayout.finishLoadMoreWithNoMoreData();
    }

    public void showTradeDetails(List<PayOrder> list) {
        refreshLayout.finishRefresh();
        // Clears the no-more-data flag a previous empty result or finishLoading may have set, so
        // load-more works again after a refresh.
        refreshLayout.setNoMoreData(false);
        emptyView.setVisibility(View.GONE);
        billList.setVisibility(View.VISIBLE);
        getViewById(R.id.tv_bill_records_desc).setVisibility(View.VISIBLE);
        adapter.setOrders(list);
    }

    public void appendTradeDetails(List<PayOrder> list) {
        // Only ends the load-more animation. Visibility and the no-more-data flag are left
        // unchanged.
        refreshLayout.finishLoadMore();
        adapter.appendOrders(list);
    }
}
