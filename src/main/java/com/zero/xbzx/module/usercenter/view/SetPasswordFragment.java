/*
 * Drives the new-password step of the password reset. initView binds the views, puts the phone
 * into the tips text, and hooks up a text watcher and an eye checkbox. The watcher keeps the clear
 * icon and the next button in step with the input, and the checkbox switches between masked and
 * plain text. The caller reads the entry through getPassword or wipes it with clearPassword. Every
 * other method relies on fields that stay null until initView has run.
 */
package com.zero.xbzx.module.usercenter.view;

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
 * 描述：重置密码 设置新密码
 */

public class SetPasswordFragment extends BaseViewDelegate {

    private EditText passwordInput;
    private ImageView clearButton;
    private TextView nextButton;
    private CheckBox eyeCheckBox;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_retrieve_password_set_password;
    }

    public void initView(String phone) {
        ((TextView) findViewById(R.id.tv_title)).setText("设置密码");
        ((TextView) findViewById(R.id.tv_set_password_tips)).setText(
                getContext().getString(R.string.text_set_password_tips, phone));
        passwordInput = findViewById(R.id.edit_login_password_new);
        clearButton = findViewById(R.id.iv_clear_password);
        eyeCheckBox = findViewById(R.id.cb_password_eye);
        nextButton = findViewById(R.id.tv_retrieve_password_finish);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both states are reset on every change, so the branches below only need to turn
                // things back on.
                setNextEnabled(false);
                clearButton.setVisibility(View.INVISIBLE);
                // With empty input the clear icon stays hidden and next stays disabled.
                if (s == null || s.length() == 0) {
                    return;
                }
                clearButton.setVisibility(View.VISIBLE);
                // Next needs at least eight characters: "abc123" (6) leaves it disabled, while
                // "abc12345" (8) enables it.
                if (s.length() >=8){
                    setNextEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        eyeCheckBox.setOnCheckedChangeListener(
                (buttonView, isChecked) -> togglePasswordVisibility(buttonView, isChecked));
    }


    private void togglePasswordVisibility(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Moves the cursor to the end after the transformation is swapped, so typing continues
        // after the existing text.
        passwordInput.setSelection(passwordInput.getText().length());
    }

    public void clearPassword() {
        // Setting empty text fires the watcher, which hides the clear icon and disables next.
        passwordInput.setText("");
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    private void setNextEnabled(boolean enable){
        nextButton.setEnabled(enable);
        nextButton.setBackgroundResource(
                enable ? R.drawable.common_next_btn_bg_enable : R.drawable.common_next_btn_bg_unable);
    }

}
