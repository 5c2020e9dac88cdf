/*
 * Pay center menu screen. The PayCenterView delegate comes through the base class generics, so no
 * casts are needed. onClick either closes the screen or opens trade details, the pay-password home
 * or refund management.
 */
package com.zero.xbzx.module.money.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.money.delegate.PayCenterView;
import com.zero.xbzx.module.refund.presenter.RefundManagerActivity;

/**
 * There is no getDataBinder override, and the screen only navigates without ever touching mBinder.
 */
public class StudentPayCenterActivity extends BaseActivity<PayCenterView, DataBinder>{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewDelegate.setupView();
    }

    @Override
    protected Class<PayCenterView> getViewDelegateClass() {
        return PayCenterView.class;
    }

    @Override
    protected void bindEventListener() {
        // The base binding runs first, then this screen's four click targets are registered.
        super.bindEventListener();
        mViewDelegate.setClickListeners(this::onClick, new int[]{R.id.iv_navigate_icon, R.id.tv_pay_detail,
                R.id.tv_pay_pwd, R.id.tv_refund_manage});
    }

    /**
     * Every branch except the navigate icon starts a new activity on top of this one and leaves
     * this one open.
     */
    private void onClick(View v) {
        if(v.getId() == R.id.iv_navigate_icon) {
            this.finish();
        } else if(v.getId() == R.id.tv_pay_detail) {
            startActivity(new Intent(this, TradeDetailActivity.class));
        } else if(v.getId() == R.id.tv_pay_pwd) {
            startActivity(new Intent(this, ChangePayPasswordHomeActivity.class));
        } else if (v.getId() == R.id.tv_refund_manage){
            startActivity(new Intent(this, RefundManagerActivity.class));
        }
    }
}
