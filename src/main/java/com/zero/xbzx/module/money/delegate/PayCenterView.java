/*
 * Shows the pay center screen and sets its title.
 */
package com.zero.xbzx.module.money.delegate;

import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;

public class PayCenterView extends BaseViewDelegate {
    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_pay_center;
    }

    public void setupView() {
        TextView titleView = getViewById(R.id.tv_title);
        titleView.setText("支付中心");
    }
}
