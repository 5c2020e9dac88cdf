/*
 * View delegate for binding a phone number. It has a phone field that groups digits 3-4-4 with
 * spaces as the user types, a verification-code field, clear icons, an inline tip and a next
 * button. The phone watcher rewrites the field and stores the space-free number in phone. The code
 * watcher reads phone, and it is the only place the next button is enabled: the number must pass
 * PhoneUtils.isPhoneNumber and the code must be exactly 4 characters. initViews binds the widgets
 * and must run before getCode or clearInputs.
 */
package com.zero.xbzx.module.login.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.PhoneUtils;

/**
 * Description: 绑定手机号
 */
public class BindPhoneView extends BaseViewDelegate {

    private EditText phoneEdit;
    private EditText codeEdit;
    private ImageView clearPhoneButton;
    private ImageView clearCodeButton;
    private TextView nextButton;
    private TextView tipsText;

    /**
     * Number with spaces removed, refreshed after each phone edit; null until the first edit.
     */
    private String phone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_bind_layout;
    }

    public void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("绑定手机号");

        phoneEdit = (EditText) findViewById(R.id.edit_login_phon_number);
        codeEdit = (EditText) findViewById(R.id.edit_login_method_value);
        clearPhoneButton = (ImageView) findViewById(R.id.iv_clear_login_phone);
        clearCodeButton = (ImageView) findViewById(R.id.iv_clear_input);
        nextButton = (TextView) findViewById(R.id.btn_success);
        tipsText = (TextView) findViewById(R.id.tv_input_tips);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field skips formatting, but afterTextChanged still runs and clears
                // phone.
                if (s == null || s.length() == 0) {
                    return;
                }
                int iLen = s.length();
                int iTrimLen = s.toString().trim().length();
                // Leading or trailing whitespace, such as a space typed after "138", is stripped
                // and the caret moved to the end. It returns because setText calls this watcher
                // again with the trimmed text.
                if (iLen != iTrimLen) {
                    phoneEdit.setText(s.toString().trim());
                    phoneEdit.setSelection(iTrimLen);
                    return;
                }
                // 按 3-4-4 位插入空格分隔
                StringBuilder tempStr = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    // Indexes 3 and 8 are the separator slots of formatted text, so whatever sits
                    // there is kept; spaces anywhere else are dropped. For "138 12345": "138",
                    // then the space at 3, then "1234", then '5' at 8, which gets a separator
                    // inserted before it, giving "138 1234 5".
                    if (i == 3 || i == 8 || s.charAt(i) != separator) {
                        tempStr.append(s.charAt(i));
                        if (tempStr.length() == 4 || tempStr.length() == 9) {
                            if (tempStr.charAt(tempStr.length() - 1) != separator) {
                                tempStr.insert(tempStr.length() - 1, separator);
                            }
                        }
                    }
                }
                // The equality check stops the loop: setText calls this watcher again, and on that
                // pass the text is already formatted, so nothing changes.
                if (!tempStr.toString().equals(s.toString())) {
                    // Puts the caret after the edited character, skipping forward over a new
                    // separator on insert or back on delete. Typing '4' after "138" (start 3,
                    // before 0) gives "138 4", where index 3 is the separator, so the index
                    // becomes 5, right after the '4'.
                    int index = start + 1;
                    if (tempStr.charAt(start) == separator) {
                        if (before == 0) {
                            index++;
                        } else {
                            index--;
                        }
                    } else {
                        if (before == 1) {
                            index--;
                        }
                    }
                    phoneEdit.setText(tempStr.toString());
                    phoneEdit.setSelection(index);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                phone = s.toString().replace(" ", "");
                clearPhoneButton.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
                // Any phone edit disables next, and only the code watcher turns it back on. So
                // after fixing the number, the code has to be edited again to enable the button.
                updateNextButton(false);
                // A red warning shows only for a non-empty number that fails validation; empty and
                // valid numbers hide the tip.
                if (PhoneUtils.isPhoneNumber(phone)) {
                    tipsText.setVisibility(View.INVISIBLE);
                } else if (TextUtils.isEmpty(phone)) {
                    tipsText.setVisibility(View.INVISIBLE);
                } else {
                    tipsText.setVisibility(View.VISIBLE);
                    tipsText.setTextColor(0xffff0000);
                    tipsText.setText("手机号不合法");
                }
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButton(false);
                if (s.length() > 0) {
                    tipsText.setVisibility(View.INVISIBLE);

                    // phone is the value saved by the phone watcher, which may still be null if
                    // the phone field has never been edited.
                    if (PhoneUtils.isPhoneNumber(phone) && s.length() == 4) {
                        updateNextButton(true);
                    }
                    clearCodeButton.setVisibility(View.VISIBLE);
                } else {
                    clearCodeButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    public String getPhone() {
        return this.phone;
    }

    /**
     * Returned as typed, without trimming.
     */
    public String getCode() {
        return this.codeEdit.getText().toString();
    }

    /**
     * Both setText calls fire the watchers, which clear phone, hide both clear icons and disable
     * next.
     */
    public void clearInputs() {
        phoneEdit.setText("");
        codeEdit.setText("");
    }

    private void updateNextButton(boolean enable) {
        nextButton.setEnabled(enable);
        if (enable) {
            nextButton.setBackgroundResource(R.drawable.common_next_btn_blue_enable);
        } else {
            nextButton.setBackgroundResource(R.drawable.common_next_btn_gray_unable);
        }
    }

    /**
     * The same space character that afterTextChanged strips to build phone.
     */
    private final char separator = ' ';

}
