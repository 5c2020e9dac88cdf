/*
 * Runs phone sign-up from start to finish. It sends an SMS code, then registers with the encoded
 * password and the typed code. It then logs in with the ticket the server returns, saves the
 * tokens and profile in LoginPrefs, binds push aliases and reports the push ids, and finally opens
 * the next screen. Each network step has its own Disposable field, which is non-null only while
 * that request is pending. A repeat call made during that time is ignored, and the step's callback
 * clears the field on success or failure. Callbacks run on the main thread, and dispose() cancels
 * whatever is still pending.
 */
package com.zero.xbzx.module.login.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.igexin.sdk.PushManager;
import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.user.UserAuthApi;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.common.okhttp.result.ResultCode;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.util.PasswordUtils;
import com.zero.xbzx.common.util.PhoneUtils;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.login.handler.CountdownHandler;
import com.zero.xbzx.module.login.model.LoginResponse;
import com.zero.xbzx.module.login.model.RegisterResponse;
import com.zero.xbzx.module.login.model.UserInfo;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.login.presenter.student.SettingGradeActivity;
import com.zero.xbzx.module.login.view.RegisterVerificationView;
import com.zero.xbzx.ui.UIToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RegisterPresenter2 implements DataBinder {
    private final String tag = "Register";
    private Disposable smsCodeSubscription;
    private Disposable registerSubscription;
    private Disposable unusedSubscription;
    private Disposable loginSubscription;
    private Disposable pushSubscription;
    /**
     * Set on each register3 call from the app flavour, just before the request is built.
     */
    private int registerType;

    public RegisterPresenter2() {
    }

    /**
     * Returns without any feedback when the phone fails PhoneUtils.isValidPhone, so the countdown
     * button is left as it was.
     */
    public void sendSmsCode4(String codeSource, final CountdownHandler countdown) {
        if (!PhoneUtils.isValidPhone(codeSource)) {
            return ;
        }
        // Only one SMS request at a time. The field is cleared by either callback, which lets a
        // later tap send again.
        if (smsCodeSubscription == null) {
            // The response goes through ResultUtils.processorResult before reaching the success
            // callback, so any error it emits reaches onSendSmsCodeFail instead.
            smsCodeSubscription = RetrofitHelper.create(UserAuthApi.class)
                    .sendSmsCode(codeSource)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> onSendSmsCodeSuccess(countdown, o),
                            throwable -> onSendSmsCodeFail(countdown, throwable));
        }
    }

    private void onSendSmsCodeSuccess(CountdownHandler countdown, Object o) throws Exception {
        Logger.debug(tag, "send sms code success.");
        ToastUtil.showCustomToast("验证码已发送，请查收");
        // The countdown starts only after the server accepted the send, so a failed send never
        // locks the button.
        countdown.startCountdown(60);
        smsCodeSubscription = null;
    }

    private void onSendSmsCodeFail(CountdownHandler countdown, Throwable throwable) throws Exception {
        Logger.debug(tag, "send sms code fail: " + throwable.getMessage());
        // On failure the button is reset right away so the user can ask for another code.
        countdown.resetButton(false);
        smsCodeSubscription = null;
    }

    /**
     * The SMS code is read from the view when this is called, not when the response arrives. For
     * example, a student build sends registerType 2, a parent build 3, and any other build 1.
     */
    public void register3(String phone, RegisterVerificationView codeSource, String set_password) {
        if (registerSubscription == null) {
            String password = PasswordUtils.encode(set_password);
            String smsCode = codeSource.getCode();
            if (AppConfig.isStudentApp()) {
                registerType = 2;
            } else if (AppConfig.isParentApp()) {
                registerType = 3;
            } else {
                registerType = 1;
            }

            // There is no processorResult step here, so onRegisterSuccess receives the raw
            // ResultResponse and checks its code itself.
            registerSubscription = RetrofitHelper.create(UserAuthApi.class)
                    .register(phone, password, smsCode, registerType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(registerResponse -> onRegisterSuccess(phone, codeSource, registerResponse),
                            throwable -> onRegisterFail(throwable));
        }
    }

    private void onRegisterSuccess(String phone, RegisterVerificationView smsCode, ResultResponse registerResponse) throws Exception {
        Logger.debug(tag, "register success.");
        // Only a Success code continues to login. Any other code shows the server message, clears
        // the typed code and stops here.
        if (registerResponse.getCode() == ResultCode.Success) {
            // The result payload is cast to RegisterResponse, which supplies both the user profile
            // and the login ticket.
            RegisterResponse registerResponseInfo = (RegisterResponse) registerResponse.getResult();
            UserInfo userInfo = registerResponseInfo.getUserInfo();
            //保存用户头像和昵称
            LoginPrefs.setUserAvatar(userInfo.getAvatar());
            LoginPrefs.setUserName(userInfo.getUsername());
            LoginPrefs.setUserNickname(userInfo.getNickname());
            
            Logger.debug(tag, "register success: " + registerResponseInfo.toString());
            Logger.debug(tag, "registerResponse ticket received: " + !TextUtils.isEmpty(registerResponseInfo.getTicket()));
            int newFlag = registerResponseInfo.getUserInfo().getNewFlag();
            // Education is carried through to onLoginSuccess, where it decides the filled and
            // teacher flags.
            String education = registerResponseInfo.getUserInfo().getEducation();
            loginByTicket4(phone, registerResponseInfo.getTicket(), newFlag, education);
        } else {
            ToastUtil.showLongToast(registerResponse.getMessage());
            smsCode.clearCode();
        }
        // Cleared on both branches so the user can submit again after a rejected code.
        registerSubscription = null;
    }

    private void onRegisterFail(Throwable throwable) throws Exception {
        Logger.debug(tag, "register fail: " + throwable.getMessage());
        UIToast.show("注册失败!");
        registerSubscription = null;
    }

    /**
     * Exchanges the registration ticket for tokens. The constant arguments "mobile" and "server"
     * go to the server unchanged.
     */
    public void loginByTicket4(final String phone, String ticket, final int newFlag, final String education) {
        if (loginSubscription == null) {
            loginSubscription = RetrofitHelper.create(UserAuthApi.class)
                    .loginByTicket(phone, "mobile", "server", ticket)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(loginResponse -> onLoginSuccess(phone, education, loginResponse),
                            throwable -> onLoginFail(throwable));
        }
    }

    /**
     * Tokens are stored and the logged-in flags set before the push-id request is made. Then
     * "login_state_change" is broadcast, and only after that does the screen change.
     */
    private void onLoginSuccess(String phone, String education, LoginResponse loginResponse) throws Exception {
        Logger.debug(tag, "loginByCode success.");
        LoginPrefs.setAuthToken(loginResponse.getTokenType(), loginResponse.getAccessToken());
        LoginPrefs.saveTokens(loginResponse.getAccessToken(), loginResponse.getRefreshToken());
        LoginPrefs.setLoggedIn(true);
        LoginPrefs.setUserRegisterStatus(true);
        // 绑定别名
        bindAlias2(phone);
        // 向服务端发送jpush id

        putPushInfo2(JPushInterface.getRegistrationID(AppInstance.getInstance().getContext()), PushManager.getInstance().getClientid
                (AppInstance.getInstance().getContext()), 1);
        EventBus.getInstance().post(new Event("login_state_change", true));
        // For example, empty education marks the profile as not filled. "221" marks it filled with
        // setRealTeacher(false), and any other value marks it filled with setRealTeacher(true).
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
        // The top activity is used as the launch context. Student and parent builds go to the home
        // activity, and any other build goes to SettingGradeActivity to finish its profile.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (AppConfig.isStudentApp() || AppConfig.isParentApp()) {
            activity.startActivity(new Intent(activity, AppConfig.getHomeActivityClass()));
        } else {
            activity.startActivity(new Intent(activity, SettingGradeActivity.class));
        }
        // Runs after startActivity, so the new screen is already requested when the existing stack
        // is closed.
        ActivityStack.getInstance().finishAll();
        loginSubscription = null;
    }


    private void onLoginFail(Throwable throwable) throws Exception {
        ToastUtil.showLongToast("登录失败");
        Logger.debug(tag, "loginByCode fail: " + throwable.getMessage());
        loginSubscription = null;
    }

    /**
     * An empty phone skips both bindings. Otherwise the same phone string becomes the alias in
     * JPush and in the Getui PushManager.
     */
    private void bindAlias2(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        JPushInterface.setAlias(AppInstance.getInstance().getContext(), 666, phone);
        PushManager.getInstance().bindAlias(AppInstance.getInstance().getContext(), phone);
    }

    /**
     * Sends the JPush registration id and the Getui client id together. onLoginSuccess passes
     * systemType 1.
     */
    public void putPushInfo2(String jpushId, String getuiId, int systemType) {
        if (pushSubscription == null) {
            pushSubscription = RetrofitHelper.create(UserAuthApi.class)
                    .putPushInfo(jpushId, getuiId, systemType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> onPushInfoSuccess(o),
                            throwable -> onPushInfoFail(throwable));
        }
    }

    private void onPushInfoSuccess(Object o) throws Exception {
        Logger.debug(tag, "send pushId success.");
        pushSubscription = null;
    }

    private void onPushInfoFail(Throwable throwable) throws Exception {
        Logger.debug(tag, "send pushId fail: " + throwable.getMessage());
        pushSubscription = null;
    }

    /**
     * Cancels each pending request and nulls its field, so this presenter can start fresh requests
     * afterwards.
     */
    public void dispose() {
        if (smsCodeSubscription != null) {
            smsCodeSubscription.dispose();
            smsCodeSubscription = null;
        }
        if (registerSubscription != null) {
            registerSubscription.dispose();
            registerSubscription = null;
        }
        if (unusedSubscription != null) {
            unusedSubscription.dispose();
            unusedSubscription = null;
        }
        if (loginSubscription != null) {
            loginSubscription.dispose();
            loginSubscription = null;
        }
        if (pushSubscription != null) {
            pushSubscription.dispose();
            pushSubscription = null;
        }
    }
}
