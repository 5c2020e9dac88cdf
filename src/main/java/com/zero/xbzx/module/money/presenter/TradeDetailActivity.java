/*
 * Paged trade history screen. TradeDetailView receives a refresh callback and a load-more
 * callback, and both call OrderDetailDataBinder.refresh with a flag: true for refresh and for the
 * first load, false for loading more. The first request is made once in onCreate, not on resume,
 * so coming back to the screen does not reload it.
 */
package com.zero.xbzx.module.money.presenter;

import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.money.databinder.OrderDetailDataBinder;
import com.zero.xbzx.module.money.delegate.TradeDetailView;

public class TradeDetailActivity extends BaseActivity {
    @Override
    public DataBinder getDataBinder() {
        return createBinder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupView gets the callbacks before the first refresh(true) call is made.
        super.onCreate(savedInstanceState);
        ((TradeDetailView) mViewDelegate).setupView(this::refreshTrades, this::loadMoreTrades);
        ((OrderDetailDataBinder) mBinder).refresh(true, (TradeDetailView) mViewDelegate);
    }

    private void refreshTrades() {
        ((OrderDetailDataBinder) mBinder).refresh(true, (TradeDetailView) mViewDelegate);
    }

    private void loadMoreTrades() {
        ((OrderDetailDataBinder) mBinder).refresh(false, (TradeDetailView) mViewDelegate);
    }

    @Override
    protected void bindEventListener() {
        ((TradeDetailView) mViewDelegate).setClickListeners(this::onClick, new int[]{R.id.iv_navigate_icon});
    }

    private void onClick(View v) {
        if(v.getId() == R.id.iv_navigate_icon) {
            this.finish();
        }
    }

    @Override
    protected Class<TradeDetailView> getViewDelegateClass() {
        return TradeDetailView.class;
    }

    /**
     * Returns a new binder each time and getDataBinder goes through it; mBinder is cast to this
     * type everywhere in the class.
     */
    public OrderDetailDataBinder createBinder() {
        return new OrderDetailDataBinder();
    }
}
