/*
 * Recharges the family account passed in the "familyAccount" extra. On each resume,
 * RechargePresenter fetches the child account info for that username into RechargeFamilyView. The
 * recharge button turns the amount picked in the view into a hundredfold integer and sends it
 * through the request that matches payType, which the two pay-type rows toggle. Requests are
 * cancelled in onDestroy.
 */
package com.zero.xbzx.parent.module.familycard.presenter;

import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.api.familycard.model.FamilyAccount;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.parent.module.familycard.recharge.RechargePresenter;
import com.zero.xbzx.parent.module.familycard.view.RechargeFamilyView;

public class RechargeFamilyCardActivity extends BaseActivity {
    private FamilyAccount familyAccount;
    // 0: WeChat Pay, 1: Alipay
    private int payType = 1;

    @Override
    public DataBinder getDataBinder() {
        return createDataBinder();
    }

    public RechargePresenter createDataBinder() {
        return new RechargePresenter();
    }

    @Override
    protected Class<RechargeFamilyView> getViewDelegateClass() {
        return RechargeFamilyView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset here as well as in the field initializer, so each new screen starts on payType 1.
        this.payType = 1;
        this.familyAccount = (FamilyAccount) getIntent().getSerializableExtra("familyAccount");
        ((RechargeFamilyView) this.mViewDelegate).bindAccount(this.familyAccount);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the account info is fetched again after returning from any
        // other screen.
        super.onResume();
        ((RechargePresenter) this.mBinder).requestChildAccountInfo(this.familyAccount.getUsername(), (RechargeFamilyView) this.mViewDelegate);
    }

    @Override
    protected void onDestroy() {
        ((RechargePresenter) this.mBinder).cancelRequests();
        super.onDestroy();
    }

    @Override
    protected void bindEventListener() {
        ((RechargeFamilyView) this.mViewDelegate).setClickListeners(v -> onViewClick(v),
                new int[]{R.id.iv_navigate_icon, R.id.btn_recharge_in, R.id.rl_weixin_pay_type, R.id.rl_alipay_type});
    }

    private void onViewClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_navigate_icon) {
            finish();
        } else if (i == R.id.btn_recharge_in) {
            // Appending "00" to the string form of the selected amount multiplies it by 100
            // without arithmetic: a selection of 50 gives "5000", which is parsed and sent as
            // 5000.
            String amount = ((RechargePresenter) this.mBinder).selectAmount(((RechargeFamilyView) this.mViewDelegate).selectedIndex) + "00";
            // A zero selection gives "000", which parses to 0.0 and shows the toast instead of
            // starting a payment. payType 0 and 1 each pick one request, and any other value sends
            // nothing.
            if (Double.valueOf(amount).doubleValue() != 0.0d) {
                if (this.payType == 0) {
                    ((RechargePresenter) this.mBinder).requestWxPay(this.familyAccount.getUsername(), Integer.parseInt(amount));
                } else if (this.payType == 1) {
                    ((RechargePresenter) this.mBinder).requestAliPay(this, this.familyAccount.getUsername(), Integer.parseInt(amount));
                }
            } else {
                ((RechargePresenter) this.mBinder).showToast(this, "充值金额不能为0");
            }
        } else if (i == R.id.rl_weixin_pay_type) {
            ((RechargeFamilyView) this.mViewDelegate).alipayButton.setSelected(false);
            // Deselects the other row first, so only the row that matches payType is shown as
            // selected.
            this.payType = 0;
            ((RechargeFamilyView) this.mViewDelegate).weixinPayButton.setSelected(true);
        } else if (i == R.id.rl_alipay_type) {
            ((RechargeFamilyView) this.mViewDelegate).weixinPayButton.setSelected(false);
            this.payType = 1;
            ((RechargeFamilyView) this.mViewDelegate).alipayButton.setSelected(true);
        }
    }
}
