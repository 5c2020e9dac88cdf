/*
 * Voucher list screen backed by VoucherDetailDataBinder. onCreate binds the delegate with refresh,
 * load-more and item-click callbacks. The first page is requested in onResume, not onCreate, so
 * the list is fetched again each time the screen returns to the foreground. Item clicks go to
 * deleteVoucher2 with the voucher and its list position, and the binder is disposed in onDestroy.
 */
package com.zero.xbzx.module.money.presenter;

import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.model.VoucherInfo;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.money.databinder.VoucherDetailDataBinder;
import com.zero.xbzx.module.money.delegate.VoucherDetailDelegate;

/**
 * Description: 优惠券详情
 */

public class VoucherDetailActivity extends BaseActivity {

    @Override
    public DataBinder getDataBinder() {
        return createBinder();
    }

    @Override
    protected Class<VoucherDetailDelegate> getViewDelegateClass() {
        return VoucherDetailDelegate.class;
    }

    public VoucherDetailDataBinder createBinder() {
        return new VoucherDetailDataBinder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((VoucherDetailDelegate) mViewDelegate).bindViews(this::refreshVouchers, this::loadMoreVouchers, this::onVoucherItemClick);
    }

    /**
     * loadPage takes true here and on resume, and false when the delegate asks for more items.
     */
    private void refreshVouchers() {
        ((VoucherDetailDataBinder) mBinder).loadPage((VoucherDetailDelegate) mViewDelegate, true);
    }

    private void loadMoreVouchers() {
        ((VoucherDetailDataBinder) mBinder).loadPage((VoucherDetailDelegate) mViewDelegate, false);
    }

    /**
     * The click is ignored when mBinder is null; otherwise the voucher and its position go to the
     * binder together.
     */
    private void onVoucherItemClick(VoucherInfo voucher, int position) {
        if(mBinder != null) {
            ((VoucherDetailDataBinder) mBinder).deleteVoucher2(voucher, (VoucherDetailDelegate) mViewDelegate, position);
        }
    }

    @Override
    protected void bindEventListener() {
        ((VoucherDetailDelegate) mViewDelegate).setClickListeners(this::onClick, new int[]{R.id.iv_navigate_icon});
    }

    private void onClick(View v) {
        if(v.getId() == R.id.iv_navigate_icon) {
            this.finish();
        }
    }

    /**
     * Runs after onCreate and on every later resume, so it handles both the first load and the
     * reload after returning from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((VoucherDetailDataBinder) mBinder).loadPage((VoucherDetailDelegate) mViewDelegate, true);
    }

    /**
     * Disposes the binder before the base teardown runs.
     */
    @Override
    protected void onDestroy() {
        ((VoucherDetailDataBinder) mBinder).dispose();
        super.onDestroy();
    }
}
