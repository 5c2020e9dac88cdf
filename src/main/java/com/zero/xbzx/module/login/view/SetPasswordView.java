/*
 * View delegate for setting a login password. It has one field, a clear icon shown while the field
 * has text, a finish button enabled only at 8 or more characters, and an eye checkbox that
 * switches between plain and masked text. initViews binds the widgets and listeners and must run
 * before clearPassword or getPassword. Every edit recomputes the button and icon state from the
 * current length.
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
 * Description: 设置登录密码
 */

public class SetPasswordView extends BaseViewDelegate {

    private EditText passwordEdit;
    private ImageView clearButton;
    private TextView finishButton;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_retrieve_password_set_password;
    }

    public void initViews(String password) {
        ((TextView) findViewById(R.id.tv_title)).setText("设置登录密码");
        passwordEdit = (EditText) findViewById(R.id.edit_login_password_new);
        clearButton = (ImageView) findViewById(R.id.iv_clear_password);
        finishButton = (TextView) findViewById(R.id.tv_retrieve_password_finish);
        CheckBox eyeCheckBox = (CheckBox) findViewById(R.id.cb_password_eye);

        //密码EditText添加TextChangedListener
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // State is reset first and then raised as the length allows: 7 characters leaves
                // finish disabled with the clear icon shown, and 8 enables it.
                updateNextButton(false);
                clearButton.setVisibility(View.INVISIBLE);
                if (s == null || s.length() == 0) {
                    return;
                }
                clearButton.setVisibility(View.VISIBLE);

                // Length counts every character, including spaces.
                if (s.length() >= 8) {
                    updateNextButton(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        eyeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onPasswordVisibilityChanged(buttonView, isChecked));
    }

    /**
     * Checked shows the text unmasked; unchecked masks it again.
     */
    private void onPasswordVisibilityChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        //设置光标位置不变
        passwordEdit.setSelection(passwordEdit.getText().length());
    }

    /**
     * 清除密码
     */
    public void clearPassword() {
        // Fires the watcher, which hides the clear icon and disables finish.
        passwordEdit.setText("");
    }

    /**
     * 获取当前输入密码
     *
     * @return
     */
    public String getPassword() {
        return this.passwordEdit.getText().toString();
    }

    private void updateNextButton(boolean enable) {
        finishButton.setEnabled(enable);
        // The background follows the enabled state so the two always agree.
        finishButton.setBackgroundResource(enable ? R.drawable.common_next_btn_bg_enable : R.drawable.common_next_btn_bg_unable);
    }
}
