/*
 * Drives the registration form: a phone field that regroups its digits with spaces, a password
 * field with a length counter and a show/hide toggle, a shared tips line, a Next button and a
 * terms line with two tappable links. The phone watcher stores the unspaced number in phone, and
 * both watchers recompute Next from that value and the password length. Next is on only while the
 * number passes PhoneUtils.isPhoneNumber and the password has at least 8 characters. initView must
 * run before the getters or clearPhone, since it looks up every view they touch.
 */
package com.zero.xbzx.module.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.PhoneUtils;
import com.zero.xbzx.module.usercenter.h5.WebViewActivity;

public class RegisterView extends BaseViewDelegate {

    private EditText phoneEdit;
    private EditText passwordEdit;
    private TextView nextButton;
    private TextView tipsText;
    private CheckBox eyeCheckBox;
    private ImageView clearPhoneButton;
    /**
     * Separator put between digit groups and stripped again before validation.
     */
    private final char spaceChar = ' ';
    /**
     * Digits without spaces, written only by the phone watcher's afterTextChanged, so it stays
     * null until the phone field first changes; the password watcher and getPhone read it.
     */
    private String phone;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_register_view;
    }

    public void initView() {
        phoneEdit = (EditText) findViewById(R.id.edit_register_number);
        passwordEdit = (EditText) findViewById(R.id.edit_register_password);
        clearPhoneButton = (ImageView) findViewById(R.id.iv_clear_register_phone);
        nextButton = (TextView) findViewById(R.id.btn_register_next);
        tipsText = (TextView) findViewById(R.id.tv_input_tips);
        eyeCheckBox = (CheckBox) findViewById(R.id.cb_password_eye);
        final TextView passwordCountText = (TextView) findViewById(R.id.tv_password_count);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A cleared field skips regrouping; afterTextChanged still runs and resets phone
                // to an empty string.
                if (s == null || s.length() == 0) {
                    return;
                }

                int currentLength = s.length();
                // Despite its name this holds the trimmed length, so a mismatch means leading or
                // trailing whitespace, which is stripped with the cursor put at the end. setText
                // re-enters this watcher, and the early return leaves the grouping to that nested
                // pass.
                int maxLength = s.toString().trim().length();
                if (currentLength != maxLength) {
                    phoneEdit.setText(s.toString().trim());
                    phoneEdit.setSelection(maxLength);
                    return;
                }

                // Format the number as "xxx xxxx xxxx"
                StringBuilder builder = new StringBuilder();
                // Keeps every non-space character plus whatever sits at indexes 3 and 8, and
                // whenever the builder reaches length 4 or 9 ending in a digit, pushes a space in
                // front of that digit. Typing a fourth digit after "138" gives s = "1381"; the
                // builder grows to "1381" and becomes "138 1".
                for (int i = 0; i < s.length(); i++) {
                    if (i == 3 || i == 8 || s.charAt(i) != spaceChar) {
                        builder.append(s.charAt(i));
                        if ((builder.length() == 4 || builder.length() == 9)
                                && builder.charAt(builder.length() - 1) != spaceChar) {
                            builder.insert(builder.length() - 1, spaceChar);
                        }
                    }
                }
                // Rewrites only when the grouping changed; the nested watcher call made by setText
                // finds the text equal to its own grouping and stops here.
                if (!builder.toString().equals(s.toString())) {
                    // Puts the cursor after the edited character, stepping over an inserted space
                    // or back on a deletion. For "1381" start is 3 and before is 0;
                    // builder.charAt(3) is a space, so index goes from 4 to 5, the end of "138 1".
                    // Deleting one non-space character (before 1) gives index equal to start.
                    int index = start + 1;
                    if (builder.charAt(start) == spaceChar) {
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
                    phoneEdit.setText(builder.toString());
                    phoneEdit.setSelection(index);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are removed so validation and getPhone see digits only.
                phone = s.toString().replace(" ", "");
                clearPhoneButton.setVisibility(TextUtils.isEmpty(phone)? View.GONE : View.VISIBLE);
                boolean phoneEnable = PhoneUtils.isPhoneNumber(phone);
                if (phoneEnable && passwordEdit.getText().length() >= 8) {
                    setNextEnabled(true);
                } else {
                    setNextEnabled(false);
                }
                // Hides the tips line whenever the number is valid or empty, which also hides any
                // password message left there.
                if (!phoneEnable && !TextUtils.isEmpty(phone)) {
                    tipsText.setVisibility(View.VISIBLE);
                    tipsText.setTextColor(0xFFFF0000);
                    tipsText.setText("手机号不合法");
                } else {
                    tipsText.setVisibility(View.INVISIBLE);
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts every character of the password, so the counter and the 8-character rule
                // use the same length.
                if (s.length() > 0) {
                    eyeCheckBox.setVisibility(View.VISIBLE);
                    passwordCountText.setVisibility(View.VISIBLE);
                    passwordCountText.setText(String.valueOf(s.length()));
                    // Uses the number saved by the phone watcher, so a valid number entered
                    // earlier lets this watcher enable Next.
                    if (PhoneUtils.isPhoneNumber(phone) && s.length() >= 8) {
                        setNextEnabled(true);
                    } else {
                        setNextEnabled(false);
                    }
                    tipsText.setVisibility(View.VISIBLE);
                    if (s.length() < 8) {
                        tipsText.setTextColor(0xFFFF0000);
                        tipsText.setText("密码长度至少8个字符");
                    } else {
                        tipsText.setTextColor(Color.parseColor("#665DADE2"));
                        tipsText.setText("密码可用");
                    }
                } else {
                    // Emptying the password hides the eye and counter and disables Next but leaves
                    // the tips line as it was.
                    eyeCheckBox.setVisibility(View.INVISIBLE);
                    passwordCountText.setVisibility(View.INVISIBLE);
                    setNextEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        eyeCheckBox.setOnCheckedChangeListener((buttonView, b) -> onEyeCheckedChanged(buttonView, b));

        final TextView text = (TextView) findViewById(R.id.user_agreement_label);
        // Link taps start their activity from the topmost activity in ActivityStack.
        final Activity currentActivity = ActivityStack.getInstance().getTopActivity();
        setAgreementText(currentActivity, text,
                getContext().getString(R.string.notice_agreement_register),
                getContext().getString(R.string.notice_agreement_link1),
                getContext().getString(R.string.notice_agreement_link2),
                WebViewActivity.class);
    }

    /**
     * Checked shows the password as plain text, unchecked masks it again.
     */
    private void onEyeCheckedChanged(CompoundButton buttonView, boolean b) {
        if (b) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Puts the cursor back at the end of the password after the display mode switches.
        passwordEdit.setSelection(passwordEdit.getText().length());
    }

    /**
     * Unspaced number, or null if the phone field has never changed.
     */
    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return passwordEdit.getText().toString();
    }

    /**
     * The resulting text change runs the phone watcher, which hides the clear button and the tips
     * line and disables Next.
     */
    public void clearPhone() {
        phoneEdit.setText("");
    }

    /**
     * Sets the enabled flag and the matching background together so the look follows the state.
     */
    private void setNextEnabled(boolean enable) {
        nextButton.setEnabled(enable);
        if (enable) {
            nextButton.setBackgroundResource(R.drawable.common_next_btn_bg_enable);
        } else {
            nextButton.setBackgroundResource(R.drawable.common_next_btn_bg_unable);
        }
    }

    /**
     * Shows start followed by two tappable links joined by "、"; each opens clz with the extra
     * intent_key_for_web_view set to "userGuidance" for link1 or "privacy" for link2.
     */
    private void setAgreementText(final Activity activity, TextView textView,
                                  String start, final String link1, final String link2,
                                  final Class<?> clz) {
        textView.setText(start);
        SpannableString spannableString = new SpannableString(link1);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                // Link text is drawn blue and without underline.
                ds.setColor(Color.parseColor("#007AFF"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, clz);
                intent.putExtra("intent_key_for_web_view", "userGuidance");
                activity.startActivity(intent);
            }
        }, 0, link1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight keeps a tap from painting a background behind the pressed link.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.append(spannableString);

        textView.append("、");
        spannableString = new SpannableString(link2);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#007AFF"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, clz);
                intent.putExtra("intent_key_for_web_view", "privacy");
                activity.startActivity(intent);
            }
        }, 0, link2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.append(spannableString);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
