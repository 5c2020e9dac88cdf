/*
 * Shows a pull-to-refresh list of vouchers. initViews builds the list, its divider and the
 * adapter, and turns each pull into a run of the caller's Runnable. The caller then reports the
 * result through showEmpty or showVouchers, which both end the refresh animation and switch
 * between the empty layout and the list. initViews must run first, because both of those methods
 * use refreshLayout and the adapter it sets.
 */
package com.zero.xbzx.module.chat.page.question;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.model.VoucherInfo;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.module.chat.page.adapter.PayVoucherAdapter;

import java.util.List;

public class PayVoucherActivity extends BaseViewDelegate {

    private SmartRefreshLayout refreshLayout;
    private PayVoucherAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_voucher_list;
    }

    public void initViews(Runnable refresh) {
        ((TextView)findViewById(R.id.tv_title)).setText("选择优惠券");

        RecyclerView rvVoucher = findViewById(R.id.rv_voucher_list);
        rvVoucher.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.common_item_divider_shape);
        // The custom divider drawable is applied only if the resource resolves. Otherwise the
        // decoration keeps its default divider.
        if (drawable != null) {
            divider.setDrawable(drawable);
        }
        rvVoucher.addItemDecoration(divider);

        adapter = new PayVoucherAdapter(getContext());
        rvVoucher.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refresh_layout);

        // The cast fixes the lambda's target type to OnRefreshListener.
        refreshLayout.setOnRefreshListener((OnRefreshListener) it -> onRefreshRequested(refresh, it));
    }

    /**
     * A null Runnable makes a pull do nothing. The refresh animation keeps running until showEmpty
     * or showVouchers calls finishRefresh.
     */
    private static void onRefreshRequested(Runnable refresh, RefreshLayout it) {
        if (refresh != null) {
            refresh.run();
        }
    }

    /**
     * The empty state marks the list as having no more data, and showVouchers clears that mark
     * again.
     */
    public void showEmpty() {
        findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
        findViewById(R.id.rv_voucher_list).setVisibility(View.GONE);
        refreshLayout.finishRefresh();
        refreshLayout.setNoMoreData(true);
    }

    public void showVouchers(List<VoucherInfo> bean) {
        refreshLayout.finishRefresh();
        refreshLayout.setNoMoreData(false);
        findViewById(R.id.layout_empty).setVisibility(View.GONE);
        findViewById(R.id.rv_voucher_list).setVisibility(View.VISIBLE);
        // Replaces the adapter's items with the given list.
        adapter.setItems(bean);
    }
}
