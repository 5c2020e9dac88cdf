/*
 * Lets the user pick a recharge amount and a payment method for a family account. Three radio
 * groups act as one six-option choice whose position is kept in selectedIndex. bindAccount must
 * run first: it looks up the views, registers this class as the listener of each group, and marks
 * Alipay as the default method.
 */
package com.zero.xbzx.parent.module.familycard.view;

import android.annotation.SuppressLint;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zero.xbzx.api.familycard.model.FamilyAccount;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.parent.R;

public class RechargeFamilyView extends BaseViewDelegate implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup rechargeGroupOne, rechargeGroupTwo, rechargeGroupThree;
    public TextView amountView;
    /**
     * Set while the other groups are cleared, so the callbacks those clears trigger are ignored.
     */
    private boolean suppressCallback;
    /**
     * Position of the chosen option: five and ten are 0 and 1, twenty and thirty are 2 and 3,
     * fifty and hundred are 4 and 5. It stays 0 until something is picked.
     */
    public int selectedIndex = 0;
    public ImageButton weixinPayButton, alipayButton;

    public void bindAccount(FamilyAccount account) {
        ((TextView) findView(R.id.tv_title)).setText("亲属卡充值");
        rechargeGroupOne = (RadioGroup) findView(R.id.rg_select_recharge_one);
        rechargeGroupTwo = (RadioGroup) findView(R.id.rg_select_recharge_two);
        rechargeGroupThree = (RadioGroup) findView(R.id.rg_select_recharge_three);
        amountView = (TextView) findView(R.id.tv_kamount_money);
        rechargeGroupOne.setOnCheckedChangeListener(this);
        rechargeGroupTwo.setOnCheckedChangeListener(this);
        rechargeGroupThree.setOnCheckedChangeListener(this);
        weixinPayButton = (ImageButton) findView(R.id.btn_checked_weixinpay);
        alipayButton = (ImageButton) findView(R.id.btn_checked_alipay);
        alipayButton.setSelected(true);
    }

    /**
     * Integer division drops the remainder, so 1050 shows as "10学豆".
     */
    public void findCachedView(int amount) {
        amountView.setText((amount / 100) + "学豆");
    }

    @SuppressLint("ResourceType")
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // clearCheck reports a checkedId of -1. That value and the flag both keep the clearing
        // below from being handled as a new choice.
        if (group != null && checkedId > -1 && !suppressCallback) {
            if (group == rechargeGroupOne) {
                // Checking in one group clears the other two, so at most one option stays checked
                // across all three.
                suppressCallback = true;
                rechargeGroupTwo.clearCheck();
                rechargeGroupThree.clearCheck();
                suppressCallback = false;
                if (checkedId == R.id.rb_recharge_five) {
                    selectedIndex = 0;
                } else if (checkedId == R.id.rb_recharge_ten) {
                    selectedIndex = 1;
                }
            } else if (group == rechargeGroupTwo) {
                suppressCallback = true;
                rechargeGroupOne.clearCheck();
                rechargeGroupThree.clearCheck();
                suppressCallback = false;
                if (checkedId == R.id.rb_recharge_twenty) {
                    selectedIndex = 2;
                } else if (checkedId == R.id.rb_recharge_thirty) {
                    selectedIndex = 3;
                }
            } else if (group == rechargeGroupThree) {
                suppressCallback = true;
                rechargeGroupOne.clearCheck();
                rechargeGroupTwo.clearCheck();
                suppressCallback = false;
                if (checkedId == R.id.rb_recharge_fifty) {
                    selectedIndex = 4;
                } else if (checkedId == R.id.rb_recharge_hundred) {
                    selectedIndex = 5;
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_family;
    }
}
