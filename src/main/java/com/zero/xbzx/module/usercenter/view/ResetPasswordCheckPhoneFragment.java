/*
 * Inflates the reset-password phone check layout; showPhoneHint sets the title and fills the tips
 * text with the given phone number.
 */
package com.zero.xbzx.module.usercenter.view;

import android.text.Html;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;

/**
 * 描述：重置密码 校验手机号页 view
 */

public class ResetPasswordCheckPhoneFragment extends BaseViewDelegate {


    @Override
    protected int getLayoutId() {
        return R.layout.layout_reset_password_check_phone;
    }


    public void showPhoneHint(String phone) {
        ((TextView) findViewById(R.id.tv_title)).setText("修改登录密码");
        ((TextView) findViewById(R.id.tv_check_phone_tips)).setText(Html.fromHtml(
                getContext().getResources().getString(R.string.text_check_phone_tips, phone)));

    }

}
