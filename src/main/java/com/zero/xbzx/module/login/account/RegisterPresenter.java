/*
 * Binds a phone number to a third-party openId and then logs the new account in. The flow goes
 * sendSmsCode2, then thirdRegister2, whose successful response supplies a ticket to
 * loginByTicket3; a successful ticket login stores tokens, registers push, and opens the home
 * screen or SettingGradeActivity. Each request keeps its own Disposable field as an in-flight
 * guard that is set on subscribe and cleared in both callbacks. Failures report through toasts, by
 * clearing the BindPhoneView inputs, or through a dialog saying the phone is already bound.
 */
package com.zero.xbzx.module.login.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.igexin.sdk.PushManager;
import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.user.UserAuthApi;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.util.PhoneUtils;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.common.okhttp.result.ResultCode;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.module.login.handler.CountdownHandler;
import com.zero.xbzx.module.login.model.LoginResponse;
import com.zero.xbzx.module.login.model.RegisterResponse;
import com.zero.xbzx.module.login.model.UserInfo;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.login.presenter.student.SettingGradeActivity;
import com.zero.xbzx.module.login.view.BindPhoneView;

import java.io.IOException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RegisterPresenter implements DataBinder {
    private final String tag = "Register";
    /**
     * Set again on every thirdRegister2 call from the app flavor: 2 for the student app, 3 for the
     * parent app, otherwise 1.
     */
    private int registerType;
    private Disposable smsCodeDisposable;
    private Disposable thirdRegisterDisposable;
    private Disposable loginByTicketDisposable;
    private Disposable pushInfoDisposable;

    /**
     * An invalid phone returns without any request or handler call, so the send button keeps its
     * current state.
     */
    public void sendSmsCode2(String phone, final CountdownHandler handler) {
        if (!PhoneUtils.isValidPhone(phone)) {
            return;
        }
        if (smsCodeDisposable == null) {
            smsCodeDisposable = RetrofitHelper.create(UserAuthApi.class)
                    .sendSmsCode(phone)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(login -> onSendSmsCodeSuccess(handler, login),
                            throwable -> onSendSmsCodeFailure(handler, throwable));
        }
    }

    /**
     * Confirms the send with a toast, then starts a countdown of 60 on the handler.
     */
    private void onSendSmsCodeSuccess(CountdownHandler handler, Object o) throws Exception {
        Logger.debug(tag, "send sms code success.");
        ToastUtil.showLongToast("验证码已发送，请查收");
        handler.startCountdown(60);
        smsCodeDisposable = null;
    }

    /**
     * Lets the user tap send again after a failed request.
     */
    private void onSendSmsCodeFailure(CountdownHandler handler, Throwable throwable) throws Exception {
        Logger.debug(tag, "send sms code fail: " + throwable.getMessage());
        handler.resetButton(false);
        smsCodeDisposable = null;
    }

    /**
     * Sends phone, SMS code, openId, the third-party login type and registerType; registerType is
     * chosen only when no registration is already in flight.
     */
    public void thirdRegister2(String phone, BindPhoneView bindPhoneView,
                               String openId, String smsCode, int loginType) {
        if (thirdRegisterDisposable == null) {
            if (AppConfig.isStudentApp()) {
                registerType = 2;
            } else if (AppConfig.isParentApp()) {
                registerType = 3;
            } else {
                registerType = 1;
            }
            thirdRegisterDisposable = RetrofitHelper.create(UserAuthApi.class)
                    .thirdRegister(phone, smsCode, openId, loginType, registerType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(registerResponse -> onRegisterSuccess(phone, bindPhoneView, registerResponse),
                            throwable -> onRegisterFailure(bindPhoneView, phone, throwable));
        }
    }


    private void onRegisterSuccess(String phone, BindPhoneView bindPhoneView,
                                   ResultResponse resultResponse) throws Exception {
        Logger.debug(tag, "register success.");
        // A response that arrives with a non-success code is a normal emission, not an error. It
        // shows the server message and clears the inputs, so the user can retry without a dialog.
        if (resultResponse.getCode() == ResultCode.Success) {
            RegisterResponse registerResponse = (RegisterResponse) resultResponse.getResult();
            UserInfo userInfo = registerResponse.getUserInfo();
            LoginPrefs.setUserAvatar(userInfo.getAvatar());
            LoginPrefs.setUserName(userInfo.getUsername());
            LoginPrefs.setUserNickname(userInfo.getNickname());
            Logger.debug(tag, "register success: " + registerResponse.toString());
            // Logs only whether the ticket is empty, never its value.
            Logger.debug(tag, "registerResponse.getTicket(): "
                    + (TextUtils.isEmpty(registerResponse.getTicket()) ? "empty" : "***"));
            int newFlag = registerResponse.getUserInfo().getNewFlag();
            String education = registerResponse.getUserInfo().getEducation();
            // Sets the education flag only when a value exists; it is read later when choosing the
            // screen after login.
            if (!TextUtils.isEmpty(education)) {
                LoginPrefs.setUserEducation(true);
            }
            // The register ticket is exchanged for tokens, so the new account is logged in with no
            // further input.
            loginByTicket3(phone, registerResponse.getTicket(), newFlag, education);
        } else {
            ToastUtil.showLongToast(resultResponse.getMessage());
            bindPhoneView.clearInputs();
        }
        // Reset after loginByTicket3 has been started, so the two guards overlap and neither
        // request can be issued twice.
        thirdRegisterDisposable = null;
    }

    /**
     * Errors from the register call are logged. A network error shows a failure toast; any other
     * error shows the phone-already-bound dialog.
     */
    private void onRegisterFailure(BindPhoneView bindPhoneView, String phone, Throwable throwable
    ) throws Exception {
        Logger.debug(tag, "register fail: " + throwable.getMessage());
        // Cleared before branching, so the early return for network errors also frees the guard.
        thirdRegisterDisposable = null;
        if (throwable instanceof IOException) {
            ToastUtil.showLongToast("登录失败");
            return;
        }
        Activity activity = ActivityStack.getInstance().getTopActivity();
        showAccountBoundDialog(activity, bindPhoneView, phone);
    }

    /**
     * The phone and ticket go to the login endpoint with the fixed values "mobile" and "server".
     */
    public void loginByTicket3(String phone, String ticket, int newFlag
            , String education) {
        if (loginByTicketDisposable == null) {
            loginByTicketDisposable = RetrofitHelper.create(UserAuthApi.class)
                    .loginByTicket(phone, "mobile", "server", ticket)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(loginResponse -> onLoginByTicketSuccess(phone, education, loginResponse),
                            throwable -> onLoginByTicketFailure(throwable));
        }
    }

    /**
     * Stores tokens and login flags exactly as the password login does. The push alias here is the
     * phone number, not the username.
     */
    private void onLoginByTicketSuccess(String phone, String education, LoginResponse loginResponse)
            throws Exception {
        Logger.debug(tag, "loginByCode success.");
        LoginPrefs.setAuthToken(loginResponse.getTokenType(), loginResponse.getAccessToken());
        LoginPrefs.saveTokens(loginResponse.getAccessToken(), loginResponse.getRefreshToken());

        LoginPrefs.setUserRegisterStatus(true);
        LoginPrefs.setLoggedIn(true);

        //别名
        bindPushAlias(phone);
        //推送id
        uploadPushInfo(JPushInterface.getRegistrationID(AppInstance.getInstance().getContext()),
                PushManager.getInstance().getClientid(AppInstance.getInstance().getContext()), 1);

        EventBus.getInstance().post(new Event("login_state_change", Boolean.valueOf(true)));
        // TextUtils.isEmpty is true for null as well. So a missing education leaves the profile
        // unfilled, "221" gives filled but not real teacher, and any other value gives filled and
        // real teacher.
        if (TextUtils.isEmpty(education)) {
            LoginPrefs.setUserInfoFilled(false);
        } else {
            LoginPrefs.setUserInfoFilled(true);
            if ("221".equals(education)) {
                LoginPrefs.setRealTeacher(false);
            } else {
                LoginPrefs.setRealTeacher(true);
            }
        }
        Activity activity = ActivityStack.getInstance().getTopActivity();

        // Student and parent apps always go home. In other builds, home opens only when the
        // education flag from LoginPrefs is true. For example, a teacher with an empty education
        // is sent to SettingGradeActivity instead.
        if (AppConfig.isStudentApp() || AppConfig.isParentApp() || LoginPrefs.isUserEducation()) {
            Intent intent = new Intent(activity, AppConfig.getHomeActivityClass());
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, SettingGradeActivity.class);
            activity.startActivity(intent);
        }
        // Closes the registration screens behind the newly started screen.
        ActivityStack.getInstance().finishAll();
        loginByTicketDisposable = null;
    }

    /**
     * Only a toast is shown; the inputs are kept so the user can retry.
     */
    private void onLoginByTicketFailure(Throwable throwable) throws Exception {
        ToastUtil.showLongToast("登录失败");
        Logger.debug(tag, "loginByCode fail: " + throwable.getMessage());
        loginByTicketDisposable = null;
    }

    /**
     * Skips an empty alias; otherwise it registers the same alias with both push SDKs.
     */
    private void bindPushAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        JPushInterface.setAlias(AppInstance.getInstance().getContext(), 666, alias);
        PushManager.getInstance().bindAlias(AppInstance.getInstance().getContext(), alias);
    }

    /**
     * An upload is dropped, not queued, while an earlier one is still pending; its outcome is only
     * logged.
     */
    public void uploadPushInfo(String pushId, String clientId, int type) {
        if (pushInfoDisposable == null) {
            pushInfoDisposable = RetrofitHelper.create(UserAuthApi.class)
                    .putPushInfo(pushId, clientId, type)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> onPushInfoUploadSuccess(o), e -> onPushInfoUploadFailure(e));
        }
    }

    private void onPushInfoUploadSuccess(Object o) throws Exception {
        Logger.debug(tag, "send pushId success.");
        pushInfoDisposable = null;
    }

    private void onPushInfoUploadFailure(Throwable throwable) throws Exception {
        Logger.debug(tag, "send pushId fail: " + throwable.getMessage());
        pushInfoDisposable = null;
    }

    /**
     * 第三方账号被绑定提示
     */
    private void showAccountBoundDialog(Context activity, BindPhoneView bindPhoneView,
                                        String phone) {
        // Reuses the common dialog layout but hides the cancel button and its divider, leaving
        // only "确定". The message includes the rejected phone number.
        final Dialog dialog = new Dialog(activity, R.style.custom_dialog2);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_common_layout, null, false);
        ((TextView) view.findViewById(R.id.tv_tip)).setText("登录失败");
        TextView content = (TextView) view.findViewById(R.id.tv_content);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancle);
        TextView ok = (TextView) view.findViewById(R.id.tv_ok);
        View line = view.findViewById(R.id.view_line);
        content.setText("手机号" + phone + "已经被其他账户绑定过，换个手机号试试！");
        line.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        ok.setText("确定");
        view.findViewById(R.id.tv_ok).setOnClickListener((v) ->
                onDialogConfirm(bindPhoneView, dialog, v));
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Clears the phone and code fields before closing, so the user starts over with a different
     * number.
     */
    private static void onDialogConfirm(BindPhoneView bindPhoneView, Dialog dialog,
                                        View v) {
        bindPhoneView.clearInputs();
        dialog.dismiss();
    }
}
