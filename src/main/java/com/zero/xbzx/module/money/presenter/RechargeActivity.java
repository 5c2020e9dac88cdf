/*
 * Runs the recharge screen. The user picks an amount in RechargeView and a payment method. The
 * recharge button converts the chosen amount and asks RechargeDataBinder to start a WeChat or
 * Alipay payment. payType holds the method choice, defaulting to Alipay, and the two method rows
 * switch it and toggle their selected state.
 */
package com.zero.xbzx.module.money.presenter;

import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.util.DateUtils;
import com.zero.xbzx.module.money.databinder.RechargeDataBinder;
import com.zero.xbzx.module.money.delegate.RechargeView;

import java.util.HashMap;
import java.util.Map;

public class RechargeActivity extends BaseActivity {

    @Override
    public DataBinder getDataBinder() {
        return createBinder();
    }

    /**
     * 数据绑定器
     * @return 绑定器
     */
    public RechargeDataBinder createBinder() {
        return new RechargeDataBinder();
    }

    @Override
    protected Class<RechargeView> getViewDelegateClass() {
        return RechargeView.class;
    }

    /**
     * Only 0 and 1 are ever assigned, and only those two values lead to a payment request.
     */
    private int payType = 1;// 0.微信；1.支付宝；

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset to Alipay on every onCreate.
        payType = 1;
        ((RechargeView) mViewDelegate).setupView();
    }

    @Override
    protected void bindEventListener() {
        ((RechargeView) mViewDelegate).setClickListeners(view -> onClick(view),
                new int[]{R.id.iv_navigate_icon,
                R.id.btn_recharge_in,
                R.id.rl_weixin_pay_type,
                R.id.rl_alipay_type});
    }

    /**
     * 点击事件
     *
     * @param view 所属布局
     */
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_navigate_icon) {
            this.finish();
        } else if (id == R.id.btn_recharge_in) {
            // Appending "00" to the selected amount's text multiplies its value by 100; for
            // example, 50 becomes "5000", and that string is what the payment request receives.
            String amount = ((RechargeDataBinder) mBinder)
                    .selectAmount(((RechargeView) mViewDelegate).selectedAmountIndex) + "00";
            Double money = Double.valueOf(amount);
            // A zero selection, for example "000", parses to 0.0 and stops with a toast before any
            // payment starts.
            if (money == 0) {
                ((RechargeDataBinder) mBinder).showToast(this, "充值金额不能为0");
                return;
            }
            // 发起支付
            if (payType == 0) {
                ((RechargeDataBinder) mBinder).requestWxPay(amount);
            } else if (payType == 1) {
                ((RechargeDataBinder) mBinder).requestAliPay(this, amount);
            }

            Map map = new HashMap();
            map.put("date", DateUtils.format("yyyy-MM-dd HH:mm:ss",
                    System.currentTimeMillis()));
            map.put("count", ((RechargeDataBinder) mBinder)
                    .selectAmount(((RechargeView) mViewDelegate).selectedAmountIndex));
            map.put("payWay", payType == 0 ? "微信" : "支付宝");
        } else if (id == R.id.rl_weixin_pay_type) {
            ((RechargeView) mViewDelegate).alipayButton.setSelected(false);
            // Each row first deselects the other row, so only one method shows as selected and
            // payType matches it.
            payType = 0;
            ((RechargeView) mViewDelegate).weixinPayButton.setSelected(true);
        } else if (id == R.id.rl_alipay_type) {
            ((RechargeView) mViewDelegate).weixinPayButton.setSelected(false);
            payType = 1;
            ((RechargeView) mViewDelegate).alipayButton.setSelected(true);
        }
    }


}
