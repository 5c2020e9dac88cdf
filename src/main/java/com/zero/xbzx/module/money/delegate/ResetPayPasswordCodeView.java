/*
 * Drives the verification code step of changing the pay password. The next button stays disabled
 * and dimmed until the code view reports a complete entry, and the completed code is kept for
 * getPassword. After 300 ms the code view takes focus and the soft keyboard is toggled open.
 */
package com.zero.xbzx.module.money.delegate;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.ui.PasswordView;

public class ResetPayPasswordCodeView extends BaseViewDelegate {
    private PasswordView passwordView;
    private TextView nextButton;
    /**
     * Set only when the code view reports completion, so it is null until then.
     */
    private String password;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_reset_pay_password_set_code;
    }

    public void setupView(String phoneNumber) {
        TextView mTitle = getViewById(R.id.tv_title);
        mTitle.setText("修改支付密码");

        nextButton = getViewById(R.id.tv_retrieve_password_next);
        nextButton.setText("下一步");

        TextView phoneTextView = getViewById(R.id.tv_user_phone);
        phoneTextView.setText(
                Html.fromHtml(getContext().getResources().getString(R.string.text_edit_sms_code_tips, phoneNumber)));

        // The button must exist before this call, which is why it is looked up first.
        setNextEnabled(false);

        passwordView = getViewById(R.id.edit_verification_code_);
        passwordView.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void passwordChange(String value, boolean isComplete) {
                setNextEnabled(isComplete);
            }

            @Override
            public void passwordComplete(String value) {
                password = value;
                setNextEnabled(true);
            }

            @Override
            public void keyEnterPress(String value, boolean isComplete) {
                setNextEnabled(isComplete);
            }
        });
        // new Handler() uses the calling thread's looper, so setupView must run on a looper thread
        // such as the main thread.
        new Handler().postDelayed(() -> focusPasswordInput(), 300);

    }

    private void focusPasswordInput() {
        focusAndShowKeyboard(passwordView);
    }

    public String getPassword() {
        return password;
    }

    public void clearPassword() {
        passwordView.clearPassword();
        // The next button is disabled again because the code view is now empty.
        setNextEnabled(false);
    }

    private void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
        nextButton.setBackgroundResource(
                enabled ? R.drawable.common_next_btn_bg_enable : R.drawable.common_next_btn_bg_unable);
    }

    private void focusAndShowKeyboard(PasswordView passwordView) {
        if (passwordView != null) {
            passwordView.requestFocus();
            showSoftInput();
        }

    }

    private void showSoftInput() {
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput flips the keyboard state, so it opens the keyboard only if it is
            // hidden at that moment.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


}
