/*
 * Shows a result screen built from two int extras: "rechargeMoney" is printed as the amount, and
 * "rechargeType" picks between recharge wording and card-opening wording. Unlike the other screens
 * here, it sets its layout directly and wires its own click handlers instead of naming a view
 * delegate class. The finish button and the back icon both just close it.
 */
package com.zero.xbzx.parent.module.familycard.presenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.base.ViewDelegate;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.parent.R;

public class PaySuccessActivity extends BaseActivity<ViewDelegate, DataBinder> {
    private TextView successTypeView;
    private TextView rechargeTypeView;
    private TextView tipView;
    private TextView moneyView;
    private TextView titleView;
    private int rechargeType;
    private int rechargeMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_success_layout);
        // Both extras default to 0 when missing, which selects the recharge wording and an amount
        // of 0.
        this.rechargeType = getIntent().getIntExtra("rechargeType", 0);
        this.rechargeMoney = getIntent().getIntExtra("rechargeMoney", 0);
        this.moneyView = (TextView) findViewById(R.id.iv_recharge_money);
        this.tipView = (TextView) findViewById(R.id.ll_family_card_tip);
        this.rechargeTypeView = (TextView) findViewById(R.id.recharge_type);
        this.successTypeView = (TextView) findViewById(R.id.success_type);
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.titleView.setText("亲属卡");
        // The number is shown as it is, followed by the 学豆 suffix, so 500 displays as 500学豆; no
        // scaling by 100 is applied here.
        this.moneyView.setText(this.rechargeMoney + "学豆");
        // Type 0 hides the tip (8 is View.GONE) and uses the recharge labels. Every other value
        // shows the tip (0 is View.VISIBLE) and uses the card-opening labels.
        if (this.rechargeType == 0) {
            this.tipView.setVisibility(8);
            this.rechargeTypeView.setText("亲属卡充值");
            this.successTypeView.setText("充值成功");
        } else {
            this.tipView.setVisibility(0);
            this.rechargeTypeView.setText("亲属卡余额");
            this.successTypeView.setText("开通成功");
        }
        findViewById(R.id.btn_finish_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaySuccessActivity.this.finish();
            }
        });
        findViewById(R.id.iv_navigate_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaySuccessActivity.this.finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
