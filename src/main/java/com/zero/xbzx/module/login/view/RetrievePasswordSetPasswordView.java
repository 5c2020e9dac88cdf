/*
 * Drives the last password-recovery step, in which the user types a new password. initView sets
 * the title and the auxiliary label. A watcher on the password field shows the clear button
 * whenever there is text and enables the finish button at 8 or more characters. A checkbox
 * switches the field between masked and plain text, and getPassword returns the current raw text.
 */
package com.zero.xbzx.module.login.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;

/**
 * Description: 找回登录密码，输入登录密码页面
 */
public class RetrievePasswordSetPasswordView extends BaseViewDelegate {

    private EditText passwordEdit;
    private ImageView clearButton;
    private TextView  finishButton;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_retrieve_password_set_password;
    }

    /**
     * Must run before the other methods, which all use the passwordEdit bound here.
     */
    public void initView(String codeStr) {

        final TextView titleView = (TextView) findViewById(R.id.tv_title);
        final TextView auxiliaryView = (TextView) findViewById(R.id.tv_auxiliary_tool);
        titleView.setText("\u8bbe\u7f6e\u767b\u5f55\u5bc6\u7801");
        auxiliaryView.setText("\u7a0d\u540e\u8bbe\u7f6e");

        passwordEdit = (EditText) findViewById(R.id.edit_login_password_new);
        clearButton = (ImageView) findViewById(R.id.iv_clear_password);
        finishButton = (TextView) findViewById(R.id.tv_retrieve_password_finish);

        CheckBox passwordEye = (CheckBox) findViewById(R.id.cb_password_eye);

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit first resets to disabled and hidden, so dropping below a threshold
                // needs no separate branch: going from 8 to 7 characters disables finish again.
                updateFinishButton(false);
                clearButton.setVisibility(View.INVISIBLE);
                if (s == null || s.length() == 0) {
                    return;
                }
                clearButton.setVisibility(View.VISIBLE);

                if (s.length() >= 8) {
                    updateFinishButton(true);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEye.setOnCheckedChangeListener((buttonView, isChecked) -> onPasswordVisibilityChanged(buttonView, isChecked));
    }

    /**
     * Checked shows plain text and unchecked masks it; the cursor is then set to the end of the
     * text.
     */
    private void onPasswordVisibilityChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        passwordEdit.setSelection(passwordEdit.getText().length());
    }

    /**
     * Clearing fires the watcher, which disables finish and hides the clear button.
     */
    public void clearPassword() {
        passwordEdit.setText("");
    }

    public String getPassword() {
        return passwordEdit.getText().toString();
    }

    /**
     * Keeps the finish button's enabled flag and its background drawable in step.
     */
    private void updateFinishButton(boolean isEnabled) {
        finishButton.setEnabled(isEnabled);
        finishButton.setBackgroundResource(isEnabled ? R.drawable.common_next_btn_bg_enable : R.drawable
                .common_next_btn_bg_unable);
    }
}
