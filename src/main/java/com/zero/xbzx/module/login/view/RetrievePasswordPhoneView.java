/*
 * Drives the first password-recovery step, in which the user enters a phone number. A watcher on
 * the phone field reformats the text into 3-4-4 digit groups separated by spaces. Its
 * afterTextChanged stores the bare digits in phoneNumber and decides whether the next button is
 * enabled and the indicator beside the field is shown. Callers read the number through
 * getPhoneNumber after initView has bound the views.
 */
package com.zero.xbzx.module.login.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.PhoneUtils;

/**
 * Description: 找回登录密码，输入手机号码页面
 */
public class RetrievePasswordPhoneView extends BaseViewDelegate {

    /**
     * Separator inserted between digit groups.
     */
    private final char     spaceChar = ' ';

    /**
     * Bare digits from the last edit; null before the field first changes.
     */
    private String         phoneNumber;

    private ImageView      clearPhoneView;
    private ImageView      phoneRightView;
    private EditText       phoneEdit;
    private TextView       nextButton;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_retrieve_password_set_phone;
    }

    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("\u627e\u56de\u767b\u5f55\u5bc6\u7801");
        ((TextView) findViewById(R.id.tv_retrieve_password_next)).setText("\u4e0b\u4e00\u6b65");

        phoneEdit = (EditText) findViewById(R.id.edit_user_phon_number);
        phoneRightView = (ImageView) findViewById(R.id.iv_phone_number_right);
        clearPhoneView = (ImageView) findViewById(R.id.iv_clear_phone_number);
        nextButton = (TextView) findViewById(R.id.tv_retrieve_password_next);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text needs no formatting; afterTextChanged still resets the state.
                if (s == null || s.length() == 0) {
                    return;
                }

                int editStart = start;

                int length = s.length();

                int trimLength = s.toString().trim().length();

                // 删除后 首位为空！
                if (length != trimLength) {
                    // Trims a separator left at an edge: "138 1" with its last digit deleted
                    // becomes "138 ", then "138". The nested setText passes the trimmed text
                    // through this watcher again.
                    phoneEdit.setText(s.toString().trim());
                    phoneEdit.setSelection(trimLength);
                    return;
                }

                // Keeps spaces only at indexes 3 and 8 and drops the others. It inserts a space
                // before the 4th and 9th kept characters, so "13812" becomes "138 12".
                StringBuilder sb = new StringBuilder();

                for (int i = 0; i < s.length(); i++) {
                    if (i != 3 && i != 8 && s.charAt(i) == spaceChar) {
                        //是空格继续
                        continue;
                    } else {
                        //不是空格拼接
                        sb.append(s.charAt(i));
                        // 长度==4再判断位置是否是空格，如果是不处理 否者添加空格
                        if (sb.length() == 4 || sb.length() == 9) {
                            if (sb.charAt(sb.length() - 1) != spaceChar) {
                                sb.insert(sb.length() - 1, spaceChar);
                            }
                        }
                    }

                }

                // 不相等 重新设置格式化后的号码
                if (!sb.toString().equals(s.toString())) {
                    // The cursor goes after the edited character. It moves one further when an
                    // insertion lands on a separator, and one back when a deletion does or a
                    // single character is replaced. Example: typing the 4th digit at start 3 into
                    // "138" gives index 4; sb.charAt(3) is a space and before is 0, so the cursor
                    // ends at 5.
                    int index = editStart + 1;

                    if (sb.charAt(editStart) == spaceChar) {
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
                    // The nested setText runs the watcher again, which finds the text already
                    // formatted and stops.
                    phoneEdit.setText(sb.toString());
                    phoneEdit.setSelection(index);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Strips all spaces, so "138 1234 5678" becomes "13812345678".
                phoneNumber = s.toString().replace(" ", "");

                clearPhoneView.setVisibility(PhoneUtils.isEmpty(phoneNumber) ? View.GONE : View.VISIBLE);

                // Next stays disabled unless the number has exactly 11 digits and
                // PhoneUtils.isValidPhone accepts it; only then is phoneRightView shown.
                updateNextButton(false);

                if (phoneNumber != null && phoneNumber.length() == 11) {
                    if (PhoneUtils.isValidPhone(phoneNumber)) {
                        phoneRightView.setVisibility(View.VISIBLE);
                        updateNextButton(true);
                    } else {
                        phoneRightView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    phoneRightView.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Clearing fires the watcher, which sets phoneNumber to an empty string, hides the indicator
     * and disables next.
     */
    public void clearPhone() {
        phoneEdit.setText("");
    }

    /**
     * Keeps the enabled flag and the background drawable in step.
     */
    private void updateNextButton(boolean isEnabled) {
        nextButton.setEnabled(isEnabled);
        nextButton.setBackgroundResource(isEnabled ? R.drawable.common_next_btn_blue_enable :
                R.drawable.common_next_btn_gray_unable);
    }

}
