/*
 * Drives the recharge screen, where six amount options are spread over three radio groups of two.
 * Checking an option in one group clears the other two groups, so only one option is checked
 * across the screen. The matching index 0 to 5 is stored in selectedAmountIndex for the caller to
 * read. The two pay buttons are exposed for the caller, and Alipay starts selected.
 */
package com.zero.xbzx.module.money.delegate;

import android.annotation.SuppressLint;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;

public class RechargeView extends BaseViewDelegate implements RadioGroup.OnCheckedChangeListener {
    /**
     * Index of the chosen amount, 0 to 5 in group order. It starts at 0, matching the first option
     * of group one.
     */
    public int selectedAmountIndex = 0;
    public ImageButton weixinPayButton;
    public ImageButton alipayButton;
    private RadioGroup rechargeGroupOne;
    private RadioGroup rechargeGroupTwo;
    private RadioGroup rechargeGroupThree;
    // Set while clearing the other groups so their change callbacks are ignored
    private boolean checkLocked;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    public void setupView() {
        TextView titleView = getViewById(R.id.tv_title);
        titleView.setText("余额充值");
        rechargeGroupOne = getViewById(R.id.rg_select_recharge_one);
        rechargeGroupTwo = getViewById(R.id.rg_select_recharge_two);
        rechargeGroupThree = getViewById(R.id.rg_select_recharge_three);
        rechargeGroupOne.setOnCheckedChangeListener(this);
        rechargeGroupTwo.setOnCheckedChangeListener(this);
        rechargeGroupThree.setOnCheckedChangeListener(this);
        weixinPayButton = getViewById(R.id.btn_checked_weixinpay);
        alipayButton = getViewById(R.id.btn_checked_alipay);
        // Only the selected state is set here. Switching between the two pay buttons is left to
        // the caller, which holds them through the public fields.
        alipayButton.setSelected(true);
    }

    @Override
    @SuppressLint("ResourceType")
    public void onCheckedChanged(RadioGroup group, int id) {
        // clearCheck on another group calls this listener again with -1. The id check and the lock
        // both keep those calls from changing the index.
        if (group != null && id > -1 && !checkLocked) {
            if (group == rechargeGroupOne) {
                checkLocked = true;
                rechargeGroupTwo.clearCheck();
                rechargeGroupThree.clearCheck();
                checkLocked = false;
                // Example: checking the second button of group one clears groups two and three and
                // sets the index to 1. An id that matches neither option leaves the index
                // unchanged.
                if (id == R.id.rb_recharge_five) {
                    selectedAmountIndex = 0;
                } else if (id == R.id.rb_recharge_ten) {
                    selectedAmountIndex = 1;
                }
            } else if (group == rechargeGroupTwo) {
                checkLocked = true;
                rechargeGroupOne.clearCheck();
                rechargeGroupThree.clearCheck();
                checkLocked = false;
                if (id == R.id.rb_recharge_twenty) {
                    selectedAmountIndex = 2;
                } else if (id == R.id.rb_recharge_thirty) {
                    selectedAmountIndex = 3;
                }
            } else if (group == rechargeGroupThree) {
                checkLocked = true;
                rechargeGroupOne.clearCheck();
                rechargeGroupTwo.clearCheck();
                checkLocked = false;
                if (id == R.id.rb_recharge_fifty) {
                    selectedAmountIndex = 4;
                } else if (id == R.id.rb_recharge_hundred) {
                    selectedAmountIndex = 5;
                }
            }
        }
    }
}
