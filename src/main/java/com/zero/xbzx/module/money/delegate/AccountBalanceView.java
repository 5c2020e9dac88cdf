/*
 * Shows the account balance screen. The title is set once in setupView, and showBalance turns the
 * integer amount, held in hundredths, into a two-decimal figure.
 */
package com.zero.xbzx.module.money.delegate;

import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.model.AccountInfo;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;

import java.text.DecimalFormat;

public class AccountBalanceView extends BaseViewDelegate {
    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_account_balance;
    }

    public void setupView() {
        TextView titleView = getViewById(R.id.tv_title);
        titleView.setText("账户余额");
    }

    public void showBalance(AccountInfo accountInfo) {
        TextView moneyView = getViewById(R.id.tv_result_money);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // Divides by 100 after widening to double, so an amount of 12345 prints as 123.45 and 5
        // prints as 0.05. A null accountInfo throws here.
        moneyView.setText(decimalFormat.format(accountInfo.getAmount() * 1.0 / 100));
    }
}
