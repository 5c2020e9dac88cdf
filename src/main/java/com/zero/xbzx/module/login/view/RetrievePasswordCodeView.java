/*
 * Drives the password-recovery step in which the user enters a verification code for a displayed
 * phone number. initView sets the title and number, disables the next button and maps the
 * PasswordView callbacks onto that button. After 300 ms it focuses the code field and toggles the
 * soft keyboard. getCode returns the last completed code.
 */
package com.zero.xbzx.module.login.view;

import android.content.Context;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.ui.PasswordView;

/**
 * Description: 找回登录密码，输入验证码页面
 */
public class RetrievePasswordCodeView extends BaseViewDelegate {
    /**
     * Public, so callers can reach the code input directly; it is null until initView runs.
     */
    public PasswordView passwordView;

    /**
     * Holds the value from the last passwordComplete callback; null until one arrives.
     */
    private String     verificationCode;
    private TextView   nextButton;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_retrieve_password_set_code;
    }

    public void initView(String phoneNumber) {
        ((TextView) findViewById(R.id.tv_title)).setText("\u8f93\u5165\u9a8c\u8bc1\u7801");

        // Bound before updateNextButton(false) below needs it.
        nextButton = (TextView) findViewById(R.id.tv_retrieve_password_next);
        ((TextView) findViewById(R.id.tv_user_phone)).setText(phoneNumber);

        updateNextButton(false);

        passwordView = (PasswordView) findViewById(R.id.edit_verification_code_);
        // Partial input follows isComplete, completion stores the code and enables next, and the
        // enter key follows isKeyEnter.
        passwordView.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void passwordChange(String passwordStr, boolean isComplete) {
                updateNextButton(isComplete);
            }

            @Override
            public void passwordComplete(String passwordStr) {
                verificationCode = passwordStr;
                updateNextButton(true);
            }

            @Override
            public void keyEnterPress(String passwordStr, boolean isKeyEnter) {
                updateNextButton(isKeyEnter);
            }
        });

        new Handler().postDelayed(() -> requestInputFocus(), 300);
    }

    private void requestInputFocus() {
        focusPasswordView(passwordView);
    }

    public String getCode() {
        return verificationCode;
    }

    /**
     * Empties the code field and disables next; call it only after initView has bound
     * passwordView.
     */
    public void clearCode() {
        passwordView.clearPassword();
        updateNextButton(false);
    }

    private void updateNextButton(boolean isEnabled) {
        nextButton.setEnabled(isEnabled);
        nextButton.setBackgroundResource(isEnabled ? R.drawable.common_next_btn_blue_enable :
                R.drawable.common_next_btn_gray_unable);
    }

    private void focusPasswordView(PasswordView passwordView) {
        if (passwordView != null) {
            passwordView.requestFocus();
            showSoftInput();
        }
    }

    private void showSoftInput() {
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // Toggling flips the current keyboard state, so a keyboard that is already showing
            // would be hidden.
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
