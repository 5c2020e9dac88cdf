/*
 * Drives the registration step in which the user enters a verification code sent to a given
 * number. initView shows that number in the notice, disables the finish button and wires the
 * PasswordView callbacks to the button state. About 300 ms later it focuses the code field and
 * toggles the soft keyboard. getCode then returns the last completed code.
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
 * Description: 注册，输入验证码页面
 */
public class RegisterVerificationView extends BaseViewDelegate {

    /**
     * Set only by passwordComplete, so it stays null until a full code has been entered.
     */
    private String verificationCode;
    private PasswordView codeView;
    private TextView finishButton;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_register_input_verification;
    }

    public void initView(String phoneNumber) {
        // Bound before updateFinishButton(false) below, which would otherwise dereference a null
        // field.
        finishButton = (TextView) findViewById(R.id.btn_register_finish);
        ((TextView) findViewById(R.id.tv_send_verification_tips)).setText(getContext().getString(R.string
                .text_send_verification_tips, phoneNumber));

        updateFinishButton(false);

        codeView = (PasswordView) findViewById(R.id.edit_verification_code_);
        // Each callback drives the button: a change follows isComplete, completion stores the code
        // and enables the button, and the enter key follows isKeyEnter.
        codeView.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void passwordChange(String passwordStr, boolean isComplete) {
                updateFinishButton(isComplete);
            }

            @Override
            public void passwordComplete(String passwordStr) {
                verificationCode = passwordStr;
                updateFinishButton(true);
            }

            @Override
            public void keyEnterPress(String passwordStr, boolean isKeyEnter) {
                updateFinishButton(isKeyEnter);
            }
        });

        // Posted through a Handler on the calling thread's Looper rather than run at once.
        new Handler().postDelayed(() -> requestInputFocus(), 300);
    }

    private void requestInputFocus() {
        focusPasswordView(codeView);
    }

    public String getCode() {
        return verificationCode;
    }

    public void clearCode() {
        codeView.clearPassword();
        updateFinishButton(false);
    }

    private void updateFinishButton(boolean isEnabled) {
        finishButton.setEnabled(isEnabled);
        if (isEnabled) {
            finishButton.setBackgroundResource(R.drawable.common_next_btn_bg_enable);
        } else {
            finishButton.setBackgroundResource(R.drawable.common_next_btn_bg_unable);
        }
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
            // toggleSoftInput flips the keyboard state instead of forcing it open, so the outcome
            // depends on whether the keyboard is already showing.
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
