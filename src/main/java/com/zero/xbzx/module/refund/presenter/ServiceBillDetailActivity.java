/*
 * Shows the details of one refund appeal taken from the "refundInfo" extra. The appeal goes
 * straight to the RefundDetailActivity delegate's initView, and the only handled click, the
 * navigation icon, closes the screen. The EmptyRefundPresenter binder is created but not called
 * here.
 */
package com.zero.xbzx.module.refund.presenter;

import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.api.refunk.AoStudentAppeal;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.module.refund.appeal.RefundDetailActivity;
import com.zero.xbzx.module.refund.binder.EmptyRefundPresenter;

public class ServiceBillDetailActivity extends BaseActivity<RefundDetailActivity, EmptyRefundPresenter> {

    private AoStudentAppeal appeal;

    @Override
    public EmptyRefundPresenter getDataBinder() {
        return createDataBinder();
    }

    @Override
    protected Class<RefundDetailActivity> getViewDelegateClass() {
        return RefundDetailActivity.class;
    }

    public EmptyRefundPresenter createDataBinder() {
        return new EmptyRefundPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is absent the cast yields null, and initView receives that null
        // unchanged.
        appeal = (AoStudentAppeal) getIntent().getSerializableExtra("refundInfo");
        mViewDelegate.initView(appeal);
    }

    @Override
    protected void bindEventListener() {
        mViewDelegate.setClickListeners(this::onClick, R.id.iv_navigate_icon);
    }

    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_navigate_icon) {
            finish();
        }
    }

}
