/*
 * Voucher exchange record list, built like the voucher list screen but over VoucherExchangeInfo
 * items. onCreate wires the delegate's refresh, load-more and item-click callbacks to
 * VoucherExchangeRecordDataBinder. onResume requests the first page each time the screen becomes
 * visible, and onDestroy disposes the binder. A record click is passed to receiveVoucher3 along
 * with its list position.
 */
package com.zero.xbzx.module.money.presenter;

import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.model.VoucherExchangeInfo;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.money.databinder.VoucherExchangeRecordDataBinder;
import com.zero.xbzx.module.money.delegate.VoucherExchangeRecordDelegate;

public class VoucherExchangeRecordActivity extends BaseActivity {

    @Override
    public DataBinder getDataBinder() {
        return createBinder();
    }

    /**
     * Returns a new binder on each call; getDataBinder uses it, and every cast of mBinder in this
     * class assumes this type.
     */
    public VoucherExchangeRecordDataBinder createBinder() {
        return new VoucherExchangeRecordDataBinder();
    }

    @Override
    protected Class<VoucherExchangeRecordDelegate> getViewDelegateClass() {
        return VoucherExchangeRecordDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((VoucherExchangeRecordDelegate) mViewDelegate).bindViews(this::refreshRecords, this::loadMoreRecords, this::onRecordItemClick);
    }

    /**
     * Passes true to reload from the refresh gesture; loadMoreRecords passes false when the
     * delegate asks for more.
     */
    private void refreshRecords() {
        ((VoucherExchangeRecordDataBinder) mBinder).loadPage((VoucherExchangeRecordDelegate) mViewDelegate, true);
    }

    private void loadMoreRecords() {
        ((VoucherExchangeRecordDataBinder) mBinder).loadPage((VoucherExchangeRecordDelegate) mViewDelegate, false);
    }

    /**
     * The click is ignored when mBinder is null; otherwise the record, the delegate and the row
     * position go to the binder.
     */
    private void onRecordItemClick(VoucherExchangeInfo voucher, int position) {
        if(mBinder != null) {
            ((VoucherExchangeRecordDataBinder)mBinder).receiveVoucher3(voucher, (VoucherExchangeRecordDelegate) mViewDelegate, position);
        }
    }

    @Override
    protected void bindEventListener() {
        ((VoucherExchangeRecordDelegate) mViewDelegate).setClickListeners(this::onClick, new int[]{R.id.iv_navigate_icon});
    }

    private void onClick(View v) {
        if(v.getId() == R.id.iv_navigate_icon) {
            this.finish();
        }
    }

    /**
     * Because this runs on every resume, including the first one after onCreate, the list is
     * loaded on entry and reloaded whenever the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((VoucherExchangeRecordDataBinder) mBinder).loadPage((VoucherExchangeRecordDelegate) mViewDelegate, true);
    }

    /**
     * Disposes the binder before the base teardown runs.
     */
    @Override
    protected void onDestroy() {
        ((VoucherExchangeRecordDataBinder) mBinder).dispose();
        super.onDestroy();
    }
}
