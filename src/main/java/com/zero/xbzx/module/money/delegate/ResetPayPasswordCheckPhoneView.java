/*
 * Shows the first step of changing the pay password. It sets the title and inserts the phone
 * number into a string resource that is then read as HTML, so markup in the resource styles the
 * tip.
 */
package com.zero.xbzx.module.money.delegate;

import android.text.Html;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;

public class ResetPayPasswordCheckPhoneView extends BaseViewDelegate {
    @Override
    protected int getLayoutId() {
        return R.layout.layout_reset_pay_password_check_phone;
    }

    public void showPhoneTips(String phoneNumber) {
        TextView mTitle = getViewById(R.id.tv_title);
        mTitle.setText("修改支付密码");

        TextView mCheckPhoneTips = getViewById(R.id.tv_check_phone_tips);
        mCheckPhoneTips.setText(
                Html.fromHtml(getContext().getResources().getString(R.string.text_check_phone_tips, phoneNumber)));
    }
}
