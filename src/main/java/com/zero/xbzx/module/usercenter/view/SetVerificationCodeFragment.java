/*
 * Drives the verification-code step of the password reset. initView shows the phone, starts with
 * next disabled and listens to the PasswordView, enabling next once the code is complete. About
 * 300 ms later it focuses the code field and toggles the soft keyboard. The caller reads the
 * completed code with getCode and resets the field with clearCode.
 */
package com.zero.xbzx.module.usercenter.view;

import android.content.Context;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.ui.PasswordView;

/**
 * 描述：重置密码 填写验证码
 */

public class SetVerificationCodeFragment extends BaseViewDelegate {

    private TextView nextButton;
    private PasswordView codeView;
    /**
     * Holds the last value delivered by passwordComplete; it is null until then, and clearCode
     * does not reset it.
     */
    private String code;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_retrieve_password_set_code;
    }

    public void initView(String phone) {
        ((TextView) findViewById(R.id.tv_title)).setText("填写验证码");
        nextButton = findViewById(R.id.tv_retrieve_password_next);
        ((TextView) findViewById(R.id.tv_user_phone)).setText(phone);

        // nextButton has to be looked up before this call, because setNextEnabled dereferences it.
        setNextEnabled(false);
        codeView = findViewById(R.id.edit_verification_code_);
        codeView.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void passwordChange(String password, boolean isComplete) {
                setNextEnabled(isComplete);
            }

            @Override
            public void passwordComplete(String password) {
                // Only this callback stores the code; passwordChange and keyEnterPress just mirror
                // completeness onto the button.
                code = password;
                setNextEnabled(true);
            }

            @Override
            public void keyEnterPress(String password, boolean isComplete) {
                setNextEnabled(isComplete);
            }
        });

        // Focus and the keyboard are deferred by 300 ms on a Handler bound to the thread that
        // called initView.
        new Handler().postDelayed(() -> scheduleCodeFocus(), 300);
    }

    private void scheduleCodeFocus() {
        focusCodeView(codeView);
    }

    public String getCode() {
        return code;
    }

    public void clearCode() {
        codeView.clearPassword();
        setNextEnabled(false);
    }

    private void setNextEnabled(boolean enable) {
        nextButton.setEnabled(enable);
        nextButton.setBackgroundResource(
                enable ? R.drawable.common_next_btn_bg_enable : R.drawable.common_next_btn_bg_unable);
    }

    private void focusCodeView(PasswordView passwordView) {
        if (passwordView != null) {
            passwordView.requestFocus();
            showKeyboard();
        }
    }


    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput flips the keyboard state, so it opens the keyboard when it is
            // hidden; HIDE_NOT_ALWAYS only matters on the hide path.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
