/*
 * Sets up automatic recharging for the child passed in the "childInfo" extra, which
 * OpenFamilyCardActivity supplies. The AutoRechargeView delegate draws the screen and its pickers,
 * and the WxPremissPresenter binder sends the request; the activity only routes clicks between
 * them. Both picked values are multiplied by 100 before sending, and any pending request is
 * cancelled when the screen is destroyed.
 */
package com.zero.xbzx.parent.module.familycard.presenter;

import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.api.home.BindingChild;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.parent.module.familycard.recharge.WxPremissPresenter;
import com.zero.xbzx.parent.module.familycard.view.AutoRechargeView;

import java.util.Arrays;

public class AutoRechargeMoneyActivity extends BaseActivity {
    private BindingChild childInfo;

    @Override
    public DataBinder getDataBinder() {
        return createDataBinder();
    }

    public WxPremissPresenter createDataBinder() {
        return new WxPremissPresenter();
    }

    @Override
    protected Class<AutoRechargeView> getViewDelegateClass() {
        return AutoRechargeView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AutoRechargeView) this.mViewDelegate).initView();
        // Read after initView; the child is only used later, for its name, when the open button is
        // clicked.
        this.childInfo = (BindingChild) getIntent().getSerializableExtra("childInfo");
    }

    @Override
    protected void bindEventListener() {
        ((AutoRechargeView) this.mViewDelegate).setClickListeners(v -> onViewClick(v),
                new int[]{R.id.iv_navigate_icon, R.id.ll_lost_money, R.id.ll_lost_coin, R.id.btn_open_auto_premiss});
    }

    /**
     * Both pickers load the same lost_money string array and differ only in the last argument, 0
     * for ll_lost_coin and 1 for ll_lost_money. The open button scales both picked values by 100,
     * so a pick of 20 is sent as 2000.
     */
    private void onViewClick(View v) {
        if (v.getId() == R.id.iv_navigate_icon) {
            finish();
        } else if (v.getId() == R.id.ll_lost_coin) {
            ((AutoRechargeView) this.mViewDelegate).showPicker(this, Arrays.asList(getResources().getStringArray(R.array.lost_money)), 0);
        } else if (v.getId() == R.id.ll_lost_money) {
            ((AutoRechargeView) this.mViewDelegate).showPicker(this, Arrays.asList(getResources().getStringArray(R.array.lost_money)), 1);
        } else if (v.getId() == R.id.btn_open_auto_premiss) {
            ((WxPremissPresenter) this.mBinder).requestWxPremiss((AutoRechargeView) this.mViewDelegate, this.childInfo.getChildname(), ((AutoRechargeView) this.mViewDelegate).getOverMoney() * 100, ((AutoRechargeView) this.mViewDelegate).getRechargeCoin() * 100);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Cancels any request the presenter still has running before the base class tears the activity
     * down.
     */
    @Override
    protected void onDestroy() {
        ((WxPremissPresenter) this.mBinder).cancelRequest();
        super.onDestroy();
    }
}
