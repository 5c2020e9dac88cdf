/*
 * Runs the parent's flow for binding a child account inside one dialog. show builds the dialog,
 * and setupDialogViews wires a phone field, a secret field that toggles between student password
 * and SMS code, and a confirm button. Confirm calls verifyPassword2 or verifyCode2; on success,
 * showVerifyView swaps the dialog content for a child preview. Tapping the child's avatar calls
 * bindChild2 with the verification ticket, and a successful bind closes the dialog and refetches
 * bound children through BindChildCache. Each request type keeps its Disposable in a field that
 * blocks a second request while one is pending, and cancelRequests disposes all three.
 */
package com.zero.xbzx.parent.module.bindchild.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.api.home.HomeServiceApi;
import com.zero.xbzx.api.home.VerifyChild;
import com.zero.xbzx.api.user.UserAuthApi;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.common.okhttp.result.ResultCode;
import com.zero.xbzx.common.util.DateUtils;
import com.zero.xbzx.common.util.DensityUtil;
import com.zero.xbzx.common.util.PasswordUtils;
import com.zero.xbzx.common.util.PhoneUtils;
import com.zero.xbzx.module.login.handler.CountdownHandler;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.parent.module.bindchild.BindChildCache;
import com.zero.xbzx.ui.UIToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定孩子管理Dialog
 */
public class BindChildDialog implements DataBinder {
    private final String tag = "BindChild";
    /**
     * Each field is non-null only while its request is pending; callbacks and cancelRequests reset
     * it to null so a new request can start. verifySubscription is shared by the password and code
     * checks, so only one verification of either kind runs at a time.
     */
    private Disposable smsSubscription, verifySubscription, bindSubscription;

    /**
     * Swaps the dialog body for the child preview and hides confirm, keeping the form view itself
     * so the back arrow can restore it with what the user typed.
     */
    private void showVerifyView(final Dialog dialog, final String account, final VerifyChild verifyChild) {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        final View verifyView = View.inflate(activity, R.layout.home_bind_child_verify, null);

        final View btnOk = dialog.findViewById(R.id.btn_ok);
        final View back = dialog.findViewById(R.id.iv_back);
        final ViewGroup dialogContent = (ViewGroup) dialog.findViewById(R.id.content);
        // Only the first child of the content container is saved; removeAllViews then detaches it
        // so it can be re-added later.
        View originalView = dialogContent.getChildAt(0);
        dialogContent.removeAllViews();
        dialogContent.addView(verifyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        btnOk.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);

        // Back reverses the swap: it hides itself, re-adds the saved form and shows confirm again.
        back.setOnClickListener(view -> {
            back.setVisibility(View.GONE);
            dialogContent.removeAllViews();
            dialogContent.addView(originalView);
            btnOk.setVisibility(View.VISIBLE);
        });

        ImageView photoIv = verifyView.findViewById(R.id.iv_bind_child_avatar);
        String photo = verifyChild.getSysUser().getAvatar();
        // Without an avatar URL the image view keeps its layout default.
        if (!PhoneUtils.isEmpty(photo)) {
            ImageLoader.with(dialog.getContext()).load(verifyChild.getSysUser().getAvatar()).placeholder(R.drawable.user_photo).into(photoIv);
        }
        ((TextView) verifyView.findViewById(R.id.tv_remark)).setText(verifyChild.getSysUser().getNickname());
        // The avatar is the bind trigger: tapping it confirms this child.
        photoIv.setOnClickListener(v -> onVerifyClick(activity, dialog, account, verifyChild, v));
    }

    private void onVerifyClick(Activity activity, Dialog dialog, String phone, VerifyChild verifyChild, View v) {
        // The loading indicator stays up through a successful bind and is closed by the
        // BindChildCache.requestBoundChildren callback; on failure, bindChild2 closes it.
        DateUtils.showLoading(activity, R.string.home_binding_processing);
        bindChild2(dialog, phone, verifyChild.getTicket());
    }

    /**
     * Does nothing when no activity is on top of the stack or the dialog has no window; in that
     * second case the form is never wired.
     */
    public void show(){
        final Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.home_bind_child_layout);
        AlertDialog dialog = builder.show();
        Window window = dialog.getWindow();
        if (window == null){
            return;
        }
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.common_card_md_layer);
        WindowManager.LayoutParams lp= dialog.getWindow().getAttributes();
        // Width and height both use 90% of the screen width, giving a square dialog; e.g. a screen
        // 1080 px wide gives 972 x 972.
        lp.width= DensityUtil.getScreenWidth() * 9 / 10;
        lp.height= DensityUtil.getScreenWidth() * 9 / 10;
        dialog.getWindow().setAttributes(lp);

        // The back key and outside taps do not close it; the close icon is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        View.OnClickListener close = view -> dialog.dismiss();
        dialog.findViewById(R.id.iv_close).setOnClickListener(close);
        setupDialogViews(dialog);
    }

    private void setupDialogViews(AlertDialog dialog){
        final EditText mobileEt = (EditText) dialog.findViewById(R.id.et_mobile);
        final EditText passwordEt = (EditText) dialog.findViewById(R.id.et_password);
        final TextView passwordTv = (TextView) dialog.findViewById(R.id.tv_password);
        final TextView getCodeBtn = (TextView) dialog.findViewById(R.id.btn_get_verify_code);
        final TextView warningTv = (TextView) dialog.findViewById(R.id.tv_error);
        // Starts true to match the password-mode layout; the lambdas need a final holder, and the
        // confirm handler reads it to choose the request.
        final AtomicBoolean passwordMode = new AtomicBoolean(true);
        final TextView toggleTv = (TextView) dialog.findViewById(R.id.tv_password_type);
        toggleTv.setOnClickListener(view -> {
            // Every mode switch empties the field, so text typed for one mode is never sent as the
            // other.
            passwordEt.setText("");
            if (passwordMode.get()) {
                toggleTv.setText("使用密码");
                passwordTv.setText("短信验证码");
                passwordEt.setHint("输入验证码");
                passwordMode.set(false);
                getCodeBtn.setVisibility(View.VISIBLE);
                getCodeBtn.setText("获取验证码");
                // Code mode allows 4 digits on a numeric keyboard and shows the send-code button;
                // setFilters replaces any earlier filter.
                passwordEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                passwordEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                toggleTv.setText("使用短信验证码");
                passwordTv.setText("学生端密码");
                passwordMode.set(true);
                passwordEt.setHint("请输入学生端密码");
                passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                getCodeBtn.setVisibility(View.GONE);
            }
        });
        getCodeBtn.setOnClickListener(view -> {
            // Spaces are stripped before validation, so a spaced entry still passes.
            String phone = String.valueOf(mobileEt.getText()).replace(" ", "");
            if (!PhoneUtils.isValidPhone(phone)) {
                warningTv.setVisibility(View.VISIBLE);
                warningTv.setTextColor(0xFFFF0000);
                warningTv.setText("手机号不合法");
            } else {
                // The handler gets the button so it can run the countdown on success or restore
                // the button on failure.
                sendSmsCode7(phone, new CountdownHandler(getCodeBtn));
            }
        });
        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        mobileEt.addTextChangedListener(new PhoneNumberWatcher(mobileEt, btnOk, warningTv));
        // Matches the 20-character limit of the starting password mode; the toggle replaces it
        // when the mode switches.
        passwordEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes every character outside a-z, A-Z and 0-9 and writes the result back with
                // the cursor at the end; e.g. typing "ab c!" gives "abc" with the cursor at 3.
                // setText re-enters this method, but the text then already matches, so nothing is
                // rewritten and it does not loop.
                String all = s.toString();
                Pattern p = Pattern.compile("[^a-zA-Z0-9]");
                Matcher m = p.matcher(all);
                String clean = m.replaceAll("");
                String trimmed = clean.trim();
                if (!all.equals(trimmed)) {
                    passwordEt.setText(trimmed);
                    passwordEt.setSelection(trimmed.length());
                }
                // Any edit hides a previous error message.
                warningTv.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnOk.setOnClickListener(view -> {
            String 账号 = String.valueOf(mobileEt.getText());
            String secret = String.valueOf(passwordEt.getText());
            String account = 账号.replace(" ", "");
            // Checks the phone first, then an empty secret, with a mode-specific message; a
            // request starts only when both checks pass.
            if (!PhoneUtils.isValidPhone(account)) {
                warningTv.setVisibility(View.VISIBLE);
                warningTv.setTextColor(0xFFFF0000);
                warningTv.setText("手机号不合法");
            } else if (TextUtils.isEmpty(secret)) {
                warningTv.setVisibility(View.VISIBLE);
                warningTv.setTextColor(0xFFFF0000);
                if (passwordMode.get()) {
                    warningTv.setText("密码不能为空");
                } else {
                    warningTv.setText("验证码不能为空");
                }
            } else {
                Activity activity = ActivityStack.getInstance().getTopActivity();
                if (activity == null) {
                    return;
                }
                // The verify callbacks close this indicator.
                DateUtils.showLoading(activity, R.string.home_binding_processing);
                if (passwordMode.get()) {
                    verifyPassword2(dialog, account, secret);
                } else {
                    verifyCode2(dialog, account, secret);
                }
            }
        });
    }

    private void sendSmsCode7(String account, CountdownHandler countdownHandler){
        // A tap while a send is pending is ignored.
        if (smsSubscription == null){
            smsSubscription = RetrofitHelper.create(UserAuthApi.class).sendSmsCode(account)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> {
                        Logger.debug(tag, "send sms code success.");
                        // Only a successful send starts the countdown of 60; a failure restores
                        // the button through resetButton(false).
                        countdownHandler.startCountdown(60);
                        smsSubscription = null;
                    }, throwable -> {
                        Logger.debug(tag, "send sms code fail: " + throwable.getMessage());
                        countdownHandler.resetButton(false);
                        smsSubscription = null;
                    });
        }
    }

    private void verifyCode2(final AlertDialog dialog, final String account, String code){
        if (verifySubscription == null){
            verifySubscription = RetrofitHelper.create(HomeServiceApi.class).verifyCode(account, code)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(verifyChildResultResponse -> {
                        // The guard is cleared first so the form can retry even when the dialog
                        // has already closed.
                        verifySubscription = null;
                        DateUtils.dismissLoading();
                        // The user may close the dialog while the request runs; its views are then
                        // left alone.
                        if (!dialog.isShowing()) {
                            return;
                        }
                        Logger.debug(tag, "verify success.");
                        // A response can arrive without error yet carry a failure code; its server
                        // message is shown and the form stays in place.
                        if (verifyChildResultResponse.getCode() == ResultCode.Success) {
                            showVerifyView(dialog, account, (VerifyChild) verifyChildResultResponse.getResult());
                        } else {
                            TextView warningTv = (TextView) dialog.findViewById(R.id.tv_error);
                            warningTv.setVisibility(View.VISIBLE);
                            warningTv.setText(verifyChildResultResponse.getMessage());
                        }
                    }, throwable -> {
                        // Network or parse errors show a fixed account-or-code message instead of
                        // a server one.
                        DateUtils.dismissLoading();
                        TextView warningTv = (TextView) dialog.findViewById(R.id.tv_error);
                        warningTv.setVisibility(View.VISIBLE);
                        warningTv.setText("账户或验证码错误");
                        verifySubscription = null;
                    });
        }
    }

    /**
     * Same flow as verifyCode2, but it checks the student password and shows a password-specific
     * message on error.
     */
    private void verifyPassword2(final AlertDialog dialog, final String account, String password){
        if (verifySubscription == null) {
            // The typed password goes through PasswordUtils.encrypt before it is passed to
            // verifyPassword.
            String encodedPwd = PasswordUtils.encrypt(password);
            verifySubscription = RetrofitHelper.create(HomeServiceApi.class).verifyPassword(account, encodedPwd)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(verifyChildResultResponse -> {
                        verifySubscription = null;
                        DateUtils.dismissLoading();
                        if (!dialog.isShowing()) {
                            return;
                        }
                        Logger.debug(tag, "verify success.");
                        if (verifyChildResultResponse.getCode() == ResultCode.Success) {
                            showVerifyView(dialog, account, (VerifyChild) verifyChildResultResponse.getResult());
                        } else {
                            TextView warningTv = (TextView) dialog.findViewById(R.id.tv_error);
                            warningTv.setVisibility(View.VISIBLE);
                            warningTv.setText(verifyChildResultResponse.getMessage());
                        }
                    }, throwable -> {
                        DateUtils.dismissLoading();
                        TextView warningTv = (TextView) dialog.findViewById(R.id.tv_error);
                        warningTv.setVisibility(View.VISIBLE);
                        warningTv.setText("账户或密码错误");
                        verifySubscription = null;
                    });
        }
    }

    private void bindChild2(final Dialog dialog, String account, String ticket){
        if (bindSubscription == null){
            bindSubscription = RetrofitHelper.create(HomeServiceApi.class).bindChild(account, ticket)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        bindSubscription = null;
                        // The dialog closes whatever the result code; a failure is reported by
                        // toast.
                        dialog.dismiss();
                        // On success the loading indicator is left for requestBoundChildren, which
                        // refetches the list, saves it and posts child_bind_finish.
                        if (result.getCode() == ResultCode.Success) {
                            // 重新获取并本地存储绑定的孩子信息
                            BindChildCache.requestBoundChildren(true);
                        } else {
                            DateUtils.dismissLoading();
                            UIToast.show(result.getMessage());
                        }
                    }, throwable -> {
                        // On error the dialog stays open on the preview, so the avatar can be
                        // tapped again.
                        DateUtils.dismissLoading();
                        bindSubscription = null;
                    });
        }
    }

    /**
     * Disposes each pending request and resets its guard so later taps can start new ones; a
     * disposed request runs neither callback, so it no longer touches the dialog.
     */
    public void cancelRequests(){
        if (bindSubscription != null && !bindSubscription.isDisposed()){
            bindSubscription.dispose();
        }
        bindSubscription = null;

        if (verifySubscription != null && !verifySubscription.isDisposed()){
            verifySubscription.dispose();
        }
        verifySubscription = null;

        if (smsSubscription != null && !smsSubscription.isDisposed()){
            smsSubscription.dispose();
        }
        smsSubscription = null;
    }
}
