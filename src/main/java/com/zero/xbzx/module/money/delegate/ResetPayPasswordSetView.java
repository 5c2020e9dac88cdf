/*
 * Drives the step where a new pay password is typed. A text watcher enables the finish button once
 * the input holds at least 6 characters and disables it below that. After 300 ms the input is
 * focused and the keyboard toggled. The caller reads the text with getInputText and can reset it
 * with clearInput.
 */
package com.zero.xbzx.module.money.delegate;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;

public class ResetPayPasswordSetView extends BaseViewDelegate {
    private EditText passwordInput;
    private ImageView clearButton;
    private TextView finishButton;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_reset_pay_password_set_password;
    }

    public void setupView(String phoneNumber) {
        TextView mTitle = getViewById(R.id.tv_title);
        mTitle.setText("设置支付密码");

        passwordInput = getViewById(R.id.edit_login_password_new);
        clearButton = getViewById(R.id.iv_clear_password);

        finishButton = getViewById(R.id.tv_set_pay_password_finish);

        //延时300ms聚焦文本输入框并弹出键盘
        new Handler().postDelayed(() -> focusInput(), 300);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length is checked on every change: 5 characters disables the button and 6 or
                // more enables it. Before the first change, the button keeps its layout state.
                if (s.length() < 6) {
                    setFinishEnabled(false);
                } else {
                    setFinishEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void focusInput() {
        focusEditText(passwordInput);
    }

    public void clearInput() {
        // Setting empty text fires the watcher with length 0, which disables the finish button as
        // well.
        passwordInput.setText("");
    }

    public String getInputText() {
        return passwordInput.getText().toString();
    }

    private void setFinishEnabled(boolean enabled) {
        finishButton.setEnabled(enabled);
        finishButton.setBackgroundResource(
                enabled ? R.drawable.common_next_btn_bg_enable : R.drawable.common_next_btn_bg_unable);
    }

    /**
     * Makes the field focusable, enabled and touch-focusable before requesting focus, so the
     * request works even if the layout turned any of these off.
     */
    private void focusEditText(EditText editContent) {
        if (editContent != null) {
            editContent.setFocusable(true);
            editContent.setEnabled(true);
            editContent.setCursorVisible(true);
            editContent.setClickable(true);
            editContent.setFocusableInTouchMode(true);
            editContent.requestFocus();
            showSoftInput();
        }
    }

    private void showSoftInput() {
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // This toggles rather than forces the keyboard, so it opens only if the keyboard is
            // currently hidden.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
