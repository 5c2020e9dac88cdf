/*
 * Shows the wallet screen, whose labels depend on which app build is running. In the student build
 * the main button and link read as withdraw and common questions. Otherwise they read as top-up
 * and refund management. showBalance formats a balance given in hundredths into two decimals.
 */
package com.zero.xbzx.module.money.delegate;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;

import java.text.DecimalFormat;

/**
 * 我的钱包
 */
public class MyPurseView extends BaseViewDelegate {

    /**
     * Public, but it stays null until showBalance has run once, because that method is the only
     * place it is assigned.
     */
    public TextView moneyView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_view_my_purse;
    }

    public void setupPage(String title) {
        final TextView auxiliaryToolView = getViewById(R.id.tv_auxiliary_tool);
        final TextView commonQuestionsView = getViewById(R.id.tv_common_questions);
        final TextView titleView = getViewById(R.id.tv_title);

        auxiliaryToolView.setText("账单明细");
        // An empty or null title falls back to the default wallet title.
        titleView.setText(TextUtils.isEmpty(title) ? "我的钱包" : title);
        Button chargeButton = getViewById(R.id.btn_charge_in);
        // Both branches apply the same text color and background. Only the texts differ between
        // the student build and the other build.
        if (AppConfig.isStudentApp()) {
            chargeButton.setText("提现");
            commonQuestionsView.setText("常见问题");
            chargeButton.setTextColor(getContext().getResources().getColor(R.color.white));
            chargeButton.setBackgroundResource(R.drawable.selector_rect_btn_bg);
        } else {
            chargeButton.setText("充值学豆");
            commonQuestionsView.setText("退款管理");
            chargeButton.setTextColor(getContext().getResources().getColor(R.color.white));
            chargeButton.setBackgroundResource(R.drawable.selector_rect_btn_bg);
        }
    }

    public void showBalance(double balance) {
        moneyView = getViewById(R.id.tv_result_money);
        DecimalFormat format = new DecimalFormat("0.00");
        // The balance is in hundredths: 250 gives 2.50, and 1999.6 rounds to 20.00.
        moneyView.setText(format.format(balance * 1.0 / 100));
    }
}
