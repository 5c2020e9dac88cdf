/*
 * Drives the login screen, which switches between a verification-code mode and a password mode
 * that share one input field. initView binds the widgets, sets up the agreement link and enters
 * code mode through findCachedView(0), then attaches watchers to the phone field and the
 * code/password field. The phone watcher reformats input into 3-4-4 digit groups and stores the
 * space-free digits in phoneNumber. Both watchers read phoneNumber and loginMode to decide the
 * login button state and the message in tipsView. Callers read the inputs through getPhoneNumber
 * and getPassword, and must call initView first.
 */
package com.zero.xbzx.module.login.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.PhoneUtils;
import com.zero.xbzx.module.usercenter.h5.WebViewActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: 登录页面
 */
public class LoginView extends BaseViewDelegate {

    // 左边、右边底部的线条
    private         View      leftLine;
    /**
     * The left line is visible in code mode and the right line in password mode; findCachedView
     * swaps them.
     */
    private         View      rightLine;
    // 登录方式显示文字
    private         TextView  methodLabel;
    // 登录按钮
    private         TextView  loginButton;
    // 三方登录
    private         LinearLayout thirdLoginLayout;
    // 获取验证码按钮
    private         TextView  getCodeButton;

    /**
     * Shared input: it holds the verification code in code mode (at most 4 characters) and the
     * password in password mode (at most 20 characters, letters and digits only once the filter
     * watcher is attached).
     */
    private EditText passwordEdit;
    /**
     * Shows the number with spaces after the 3rd and 7th digits, while phoneNumber keeps the bare
     * digits.
     */
    private EditText phoneEdit;

    // 右边清除按钮
    private ImageView clearInputView;
    /**
     * Visible only while phoneNumber is non-empty.
     */
    private ImageView clearPhoneView;
    private ImageView phoneRightView;
    // 显示密码按钮
    private CheckBox  showPasswordBox;
    // 切换登录方式按钮
    private TextView  changeMethodView;
    /**
     * Holds the agreement text with its clickable link; it is visible in code mode and gone in
     * password mode.
     */
    private TextView  tipView;
    /**
     * Validation message under the inputs: red for an invalid phone or a password under 8
     * characters, another colour once the password is long enough, and hidden otherwise.
     */
    private TextView  tipsView;
    // 忘记密码
    private TextView  forgotPasswordView;
    /**
     * Visible only in password mode.
     */
    private LinearLayout codeLayout;

    // 手机号码
    private String phoneNumber;

    /**
     * Separator that the phone watcher inserts between digit groups; spaces anywhere else are
     * dropped.
     */
    private final char spaceChar = ' ';

    // 当前显示登录方式 0:验证码登录 其他:密码登录
    private int loginMode;

    /**
     * Current letters-and-digits filter on passwordEdit, or null before password mode is first
     * entered.
     */
    private TextWatcher passwordFilterWatcher;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_login_view;
    }

    /**
     * Must be called once before any other method, because every field is bound here.
     */
    public void initView(final Context context) {

        ImageView rightImage = (ImageView) findViewById(R.id.iv_right);
        rightImage.setImageResource(R.drawable.icon_more_menu);
        rightImage.setVisibility(View.VISIBLE);

        phoneEdit = (EditText) findViewById(R.id.edit_login_phon_number);
        passwordEdit = (EditText) findViewById(R.id.edit_login_method_value);
        phoneRightView = (ImageView) findViewById(R.id.iv_phone_number_right);
        clearPhoneView = (ImageView) findViewById(R.id.iv_clear_login_phone);
        clearInputView = (ImageView) findViewById(R.id.iv_clear_input);

        loginButton = (TextView) findViewById(R.id.btn_login);
        methodLabel = (TextView) findViewById(R.id.tv_login_method);
        getCodeButton = (TextView) findViewById(R.id.btn_get_verify_code);
        changeMethodView = (TextView) findViewById(R.id.tv_change_login_method);
        tipsView = (TextView) findViewById(R.id.tv_input_tips);

        showPasswordBox = (CheckBox) findViewById(R.id.cb_show_password);
        leftLine = findViewById(R.id.view_left_line);
        rightLine = findViewById(R.id.view_right_line);
        forgotPasswordView = (TextView) findViewById(R.id.tv_unknow_password);

        codeLayout = (LinearLayout) findViewById(R.id.ll_code_view);
        tipView = (TextView) findViewById(R.id.tv_tip);

        thirdLoginLayout = (LinearLayout) findViewById(R.id.ll_third_login);
        if (AppConfig.isParentApp()) {
            thirdLoginLayout.setVisibility(View.GONE);
        }

        setAgreementText(context, tipView, context.getString(R.string.notice_agreement_login_two),
                context.getString(R.string.notice_agreement_user));
        // Starts in code mode. It runs before the watchers below are attached, so clearing
        // passwordEdit here fires none of them.
        findCachedView(0);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text, for example after clearPhone, needs no formatting; afterTextChanged
                // still updates the state.
                if (s == null || s.length() == 0) {
                    return;
                }

                int editStart = start;

                int length = s.length();

                int trimLength = s.toString().trim().length();

                // 删除后 首位为空！
                if (length != trimLength) {
                    // A separator left at an edge is trimmed and the cursor placed at the end. For
                    // example, "138 1" losing its last digit becomes "138 ", which is set back to
                    // "138". The nested setText passes the trimmed text through this watcher
                    // again.
                    phoneEdit.setText(s.toString().trim());
                    phoneEdit.setSelection(trimLength);
                    return;
                }

                // Rebuilds the text: spaces at indexes 3 and 8 are kept as separators and other
                // spaces are dropped. A space is inserted before the 4th and 9th kept characters
                // when missing. Typing 1381 gives sb = "138 1", and a full number reads "138 1234
                // 5678".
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
                    // The cursor starts just after the changed character. It moves one further
                    // when an insertion lands on a separator, and one back when a deletion does or
                    // a single character is replaced. Example: typing the 4th digit at start 3
                    // into "138" gives sb "138 1"; sb.charAt(3) is a space and before is 0, so
                    // index goes from 4 to 5, the end of the text.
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
                    // A paste or any multi-character insert puts the cursor at the end of the
                    // formatted text.
                    if (count > 1) {
                        index = sb.length();
                    }
                    // setText runs this watcher again; the formatted text then rebuilds to itself,
                    // so the recursion stops after one extra pass.
                    phoneEdit.setText(sb.toString());
                    phoneEdit.setSelection(index);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after any formatting pass, so phoneNumber is the spaced text with all
                // spaces removed: "138 1234 5678" becomes "13812345678".
                phoneNumber = s.toString().replace(" ", "");

                clearPhoneView.setVisibility(TextUtils.isEmpty(phoneNumber) ? View.GONE : View.VISIBLE);

                // The button is disabled first and re-enabled only when the checks below pass. In
                // code mode, a phone that PhoneUtils.isValidPhone accepts is enough here. In
                // password mode, the password must also have 8 or more characters.
                updateLoginButton(false);

                if (!PhoneUtils.isValidPhone(phoneNumber)) {
                    // An empty number clears the message; a non-empty invalid number shows it in
                    // red.
                    if (TextUtils.isEmpty(phoneNumber)) {
                        tipsView.setVisibility(View.INVISIBLE);
                        tipsView.setText("");
                    } else {
                        tipsView.setVisibility(View.VISIBLE);
                        tipsView.setTextColor(Color.RED);
                        tipsView.setText("\u624b\u673a\u53f7\u4e0d\u5408\u6cd5");
                    }
                } else {
                    if (loginMode == 0) {
                        updateLoginButton(true);
                    } else {
                        if (passwordEdit.getText().length() >= 8) {
                            updateLoginButton(true);
                        }
                    }

                    tipsView.setVisibility(View.INVISIBLE);
                    tipsView.setText("");
                }

            }
        });

        // Reads loginMode on each change, so one watcher serves both modes.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButton(false);

                if (s.length() > 0) {
                    if (loginMode == 0) {
                        //验证码登录
                        tipsView.setVisibility(View.INVISIBLE);
                        tipsView.setText("");

                        // In code mode the button needs a valid phone and exactly 4 characters,
                        // which the length filter also makes the maximum.
                        if (PhoneUtils.isValidPhone(phoneNumber) && s.length() == 4) {
                            updateLoginButton(true);
                        }

                    } else {
                        //密码登录
                        if (PhoneUtils.isValidPhone(phoneNumber) && s.length() >= 8) {
                            updateLoginButton(true);
                        }

                        tipsView.setVisibility(View.VISIBLE);
                        // Fewer than 8 characters shows a red message; 8 or more shows a different
                        // message in another colour.
                        if (s.length() < 8) {
                            tipsView.setTextColor(Color.RED);
                            tipsView.setText("\u5bc6\u7801\u957f\u5ea6\u81f3\u5c118\u4e2a\u5b57\u7b26");
                        } else {
                            tipsView.setTextColor(Color.parseColor("#665DADE2"));
                            tipsView.setText("\u5bc6\u7801\u53ef\u7528");
                        }
                        // The show-password box appears only in password mode and only while the
                        // field has text.
                        showPasswordBox.setVisibility(View.VISIBLE);
                    }

                    clearInputView.setVisibility(View.VISIBLE);
                } else {
                    // Empty text hides both the clear button and the show-password box, whatever
                    // the mode.
                    clearInputView.setVisibility(View.GONE);
                    showPasswordBox.setVisibility(View.INVISIBLE);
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

    /**
     * 初始化状态（验证码登录、密码登录）
     * loginMode 0:验证码登录 其他:密码登录
     */
    public void findCachedView(int loginMode) {
        // Cleared before loginMode changes so that old text cannot carry into the other mode. Once
        // the watchers exist, this fires the field watcher with empty text, which disables the
        // button and hides the clear and show-password controls.
        passwordEdit.setText("");
        this.loginMode = loginMode;
        if (loginMode == 0) {
            methodLabel.setText("\u9a8c\u8bc1\u7801");
            // Codes are capped at 4 characters. The filter limits only later input, which is why
            // the field is emptied first.
            passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});

            getCodeButton.setVisibility(View.VISIBLE);
            changeMethodView.setText(R.string.text_login_by_password);
            showPasswordBox.setVisibility(View.GONE);
            leftLine.setVisibility(View.VISIBLE);
            rightLine.setVisibility(View.INVISIBLE);

            tipView.setVisibility(View.VISIBLE);
            forgotPasswordView.setVisibility(View.GONE);
            codeLayout.setVisibility(View.GONE);

            tipsView.setVisibility(View.INVISIBLE);

            // A number typed earlier is kept: a valid phone re-enables login as soon as the screen
            // switches to code mode, even with an empty code field.
            boolean result = PhoneUtils.isValidPhone(phoneNumber);

            if (result) {
                updateLoginButton(result);
            }

        } else {
            leftLine.setVisibility(View.INVISIBLE);
            rightLine.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
            forgotPasswordView.setVisibility(View.VISIBLE);

            codeLayout.setVisibility(View.VISIBLE);
            methodLabel.setText("\u5bc6\u7801");
            // Passwords are capped at 20 characters.
            passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

            // Removing the previous instance keeps at most one filter watcher attached, however
            // often password mode is entered.
            if (passwordFilterWatcher != null) {
                passwordEdit.removeTextChangedListener(passwordFilterWatcher);
            }
            passwordFilterWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Removes every character outside a-z, A-Z and 0-9, so "ab c!" becomes "abc".
                    // When anything was removed, the text is replaced and the cursor moved to its
                    // end. The replacement runs this watcher again, which then finds nothing to
                    // change.
                    String before1 = s.toString();

                    Pattern p = Pattern.compile("[^a-zA-Z0-9]");
                    Matcher m = p.matcher(before1);
                    String after1 = m.replaceAll("").trim();

                    // 不相等 重新设置
                    if (!before1.equals(after1)) {
                        passwordEdit.setText(after1);
                        passwordEdit.setSelection(after1.length());
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            passwordEdit.addTextChangedListener(passwordFilterWatcher);

            getCodeButton.setVisibility(View.GONE);
            changeMethodView.setText(R.string.text_login_by_code);
            // Registering again replaces the box's previous listener.
            showPasswordBox.setOnCheckedChangeListener((buttonView, isChecked) -> onPasswordVisibilityChanged(buttonView, isChecked));

        }
    }

    /**
     * Shows plain text when checked and masked text when unchecked, then puts the cursor back at
     * the end of the text.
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
     * Digits without spaces, as last stored by the phone watcher; null until the phone field is
     * first edited.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Returns the shared field's raw text, which in code mode is the verification code.
     */
    public String getPassword() {
        return passwordEdit.getText().toString();
    }

    public void clearPhone() {
        phoneEdit.setText("");
    }

    public void clearPassword() {
        passwordEdit.setText("");
    }

    /**
     * Keeps the login button's enabled flag and its enabled or disabled background in step.
     */
    private void updateLoginButton(boolean isEnabled) {
        loginButton.setEnabled(isEnabled);
        if (isEnabled) {
            loginButton.setBackgroundResource(R.drawable.common_next_btn_blue_enable);
        } else {
            loginButton.setBackgroundResource(R.drawable.common_next_btn_gray_unable);
        }
    }

    /**
     * Puts tips in textView, then appends agreement as a single clickable span drawn in #007AFF
     * with no underline. A tap opens WebViewActivity with the intent_key_for_web_view extra set to
     * userGuidance.
     */
    public static void setAgreementText(final Context context, TextView textView, String tips, String agreement) {
        textView.setText(tips);
        SpannableString spannableString = new SpannableString(agreement);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#007AFF"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {

                Intent mIntent = new Intent(context, WebViewActivity.class);
                mIntent.putExtra("intent_key_for_web_view", "userGuidance");
                context.startActivity(mIntent);

            }
        }, 0, agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A highlight colour of zero is fully transparent, so tapping the link leaves no highlight
        // box.
        textView.setHighlightColor(0);
        textView.append(spannableString);
        // Without LinkMovementMethod the ClickableSpan would never receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
