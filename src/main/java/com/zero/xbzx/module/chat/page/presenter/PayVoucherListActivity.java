/*
 * Shows the user's payment vouchers: PayVoucherListDataBinder loads the list into the
 * PayVoucherActivity view delegate using two flags read from the launch intent. Loading runs
 * through the callback given to initViews and again on every onResume, and the binder is disposed
 * in onDestroy.
 */
package com.zero.xbzx.module.chat.page.presenter;

import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.chat.page.binder.PayVoucherListDataBinder;
import com.zero.xbzx.module.chat.page.question.PayVoucherActivity;

public class PayVoucherListActivity extends BaseActivity {

    /**
     * fromRecharge comes from the "recharge" extra and defaults to false.
     */
    private boolean fromRecharge;
    /**
     * Read only when fromRecharge is true, defaulting to true, and otherwise left false.
     */
    private boolean showCanUse;

    @Override
    public DataBinder getDataBinder() {
        return createDataBinder();
    }

    @Override
    protected Class<PayVoucherActivity> getViewDelegateClass() {
        return PayVoucherActivity.class;
    }

    public PayVoucherListDataBinder createDataBinder() {
        return new PayVoucherListDataBinder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromRecharge = getIntent().getBooleanExtra("recharge", false);
        if (fromRecharge) {
            showCanUse = getIntent().getBooleanExtra("showCanUse", true);
        }
        ((PayVoucherActivity) mViewDelegate).initViews(this::loadVouchers);
    }

    private void loadVouchers() {
        ((PayVoucherListDataBinder) mBinder).loadVoucherList((PayVoucherActivity) mViewDelegate, fromRecharge, showCanUse);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((PayVoucherListDataBinder) mBinder).loadVoucherList((PayVoucherActivity) mViewDelegate, fromRecharge, showCanUse);
    }

    @Override
    protected void bindEventListener() {
        ((PayVoucherActivity) mViewDelegate).setClickListeners(this::onNavigateIconClick, new int[]{R.id.iv_navigate_icon});
    }

    private void onNavigateIconClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_navigate_icon) {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        ((PayVoucherListDataBinder) mBinder).dispose();
        super.onDestroy();
    }
}
