/*
 * Drives phone sign-up and password retrieval against UserAuthApi: sending an SMS code, validating
 * it, registering, and logging in with the returned ticket. Each request is an RxJava chain run on
 * an IO thread with results handled on the main thread. A successful validation, or a registration
 * without a password, moves to the next fragment. A ticket login saves tokens, binds push
 * identities and restarts at the home activity, and dispose cancels whatever is pending.
 */
package com.zero.xbzx.module.login.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.igexin.sdk.PushManager;
import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.user.UserAuthApi;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultCode;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.login.handler.CountdownHandler;
import com.zero.xbzx.module.login.model.LoginResponse;
import com.zero.xbzx.module.login.model.RegisterResponse;
import com.zero.xbzx.module.login.model.UserInfo;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.login.presenter.ForgetPasswordFragment;
import com.zero.xbzx.module.login.presenter.RPSetPasswordFragment;
import com.zero.xbzx.module.login.view.RetrievePasswordCodeView;
import com.zero.xbzx.ui.UIToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AccountAuthBinder implements DataBinder {

    /**
     * A non-null Disposable means that request is running, so a repeat call is ignored until its
     * success or failure callback sets the field back to null.
     */
    private Disposable sendSmsSub;
    private Disposable validateSub;
    private Disposable loginSub;
    private Disposable pushSub;
    private Disposable registerSub;
    private final String TAG = "RetrievePassword";
    /**
     * Ticket returned by code validation and handed to ForgetPasswordFragment.
     */
    private String phoneTicket;
    private int accountType;

    public void sendSmsCode(String phone, CountdownHandler callback) {
        if (sendSmsSub == null) {
            // Each response goes through ResultUtils.processorResult before reaching the
            // callbacks.
            sendSmsSub = RetrofitHelper.create(UserAuthApi.class).sendSmsCode(phone)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onSendSmsSuccess(callback, result),
                            error -> onSendSmsFailure(callback, error));
        }
    }

    private void onSendSmsSuccess(CountdownHandler callback, Object result) throws Exception {
        Logger.debug(TAG, "send sms code success.");

        // Starts a 60-count countdown on the caller's handler once the code is sent.
        callback.startCountdown(60);
        sendSmsSub = null;
    }

    private void onSendSmsFailure(CountdownHandler callback, Throwable throwable) throws Exception {
        Logger.debug(TAG, "send sms code fail: " + throwable.getMessage());

        // On failure the caller's button is reset with false instead of counting down.
        callback.resetButton(false);
        sendSmsSub = null;
    }

    public void validateCode(String phone, RetrievePasswordCodeView viewDelegate, FragmentManager fragmentManager) {
        if (validateSub == null) {
            // The code is read from the view once, when the request is built.
            String code = viewDelegate.getCode();
            validateSub = RetrofitHelper.create(UserAuthApi.class).validCode(phone, code)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onValidateSuccess(phone, fragmentManager, result),
                            error -> onValidateFailure(viewDelegate, error));
        }
    }

    private void onValidateSuccess(String phone, FragmentManager fragmentManager, ResultResponse result) throws Exception {
        Logger.debug(TAG, "validatePhone success.");

        // The result payload is taken as the ticket string; with a null fragmentManager the ticket
        // is kept but the screen does not change.
        phoneTicket = (String) result.getResult();
        Fragment showFragement = ForgetPasswordFragment.newInstance(phone, phoneTicket);
        if (fragmentManager != null) {
            // Added to the back stack so pressing back returns to the code step.
            fragmentManager.beginTransaction().replace(R.id.layout_reset_password, showFragement).addToBackStack(null).commit();
        }

        validateSub = null;
    }

    private void onValidateFailure(RetrievePasswordCodeView viewDelegate, Throwable throwable) throws Exception {
        Logger.debug(TAG, "validatePhone fail: " + throwable.getMessage());

        ToastUtil.showLongToast(throwable.getMessage());
        viewDelegate.clearCode();
        validateSub = null;
    }

    public void register2(String phoneNum, String psd, FragmentManager fragmentManager) {
        if (registerSub == null) {
            // Account type is chosen by configuration: 2 for student, 3 for parent, 1 otherwise.
            // It is stored in a field and sent with the request.
            if (AppConfig.isStudentApp()) {
                accountType = 2;
            } else if (AppConfig.isParentApp()) {
                accountType = 3;
            } else {
                accountType = 1;
            }

            // This chain skips processorResult, so onRegisterSuccess checks the result code
            // itself; the second argument is sent empty.
            registerSub = RetrofitHelper.create(UserAuthApi.class).register(phoneNum, "", psd, accountType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onRegisterSuccess(phoneNum, fragmentManager, result),
                            error -> onRegisterFailure(error));
        }
    }

    private void onRegisterSuccess(String phoneNum, FragmentManager fragmentManager, ResultResponse result) throws Exception {
        Logger.debug(TAG, "register success.");
        // Failures reported inside a normal response land in the else branch and show the server
        // message as a toast.
        if (result.getCode() == ResultCode.Success) {

            RegisterResponse response = (RegisterResponse) result.getResult();
            UserInfo userInfo = response.getUserInfo();

            LoginPrefs.setUserAvatar(userInfo.getAvatar());
            LoginPrefs.setUserName(userInfo.getUsername());
            LoginPrefs.setUserNickname(userInfo.getNickname());

            String educationBackground = userInfo.getEducation();
            // The education flag is only ever set to true here; an empty education leaves the
            // stored value unchanged.
            if (!TextUtils.isEmpty(educationBackground)) {
                LoginPrefs.setUserEducation(true);
            }

            // A user who already has a password is logged in straight away with the ticket;
            // otherwise the set-password fragment gets the phone, ticket and education.
            if (!TextUtils.isEmpty(userInfo.getPassword())) {
                loginByTicket2(phoneNum, response.getTicket(), educationBackground);
            } else {
                Fragment showFragement = RPSetPasswordFragment.newInstance(phoneNum, response.getTicket(), userInfo.getEducation());
                if (fragmentManager != null) {
                    fragmentManager.beginTransaction().replace(R.id.layout_reset_password, showFragement).addToBackStack(null).commit();
                }
            }
        } else {
            ToastUtil.showLongToast(result.getMessage());
        }

        registerSub = null;
    }

    private void onRegisterFailure(Throwable throwable) throws Exception {
        Logger.debug(TAG, "register fail: " + throwable.getMessage());
        UIToast.show("注册失败!");

        registerSub = null;
    }

    public void loginByTicket2(String phoneNum, String ticket, String eduBackground) {
        if (loginSub == null) {
            // Logs in with the phone and ticket, passing the fixed "mobile" and "server"
            // arguments.
            loginSub = RetrofitHelper.create(UserAuthApi.class).loginByTicket(phoneNum, "mobile", "server", ticket)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onLoginSuccess(phoneNum, eduBackground, result),
                            error -> onLoginFailure(error));
        }
    }

    private void onLoginSuccess(String phoneNum, String eduBackground, LoginResponse result) throws Exception {
        Logger.debug(TAG, "loginByCode success.");

        // Tokens are saved and the login event is posted before the push alias binding and the
        // push-id upload with type 1 run.
        saveLoginInfo(result);
        bindPushAlias(phoneNum);
        uploadPushId(JPushInterface.getRegistrationID(AppInstance.getInstance().getContext()),
                PushManager.getInstance().getClientid(AppInstance.getInstance().getContext()), 1);

        // The literal string "null" counts as empty; "221" stores false for setRealTeacher, and
        // any other non-empty value stores true.
        if (!TextUtils.isEmpty(eduBackground) && !"null".equals(eduBackground)) {
            LoginPrefs.setUserInfoFilled(true);
            if ("221".equals(eduBackground)){
                LoginPrefs.setRealTeacher(false);
            }else {
                LoginPrefs.setRealTeacher(true);
            }
        } else {
            LoginPrefs.setUserInfoFilled(false);
        }

        // The home activity is started from the topmost activity before finishAll clears the
        // stack.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        activity.startActivity(new Intent(activity, AppConfig.getHomeActivityClass()));
        ActivityStack.getInstance().finishAll();

        loginSub = null;
    }

    private void onLoginFailure(Throwable throwable) throws Exception {
        ToastUtil.showLongToast("登录失败");

        Logger.debug(TAG, "loginByCode fail: " + throwable.getMessage());
        loginSub = null;
    }

    /**
     * An empty phone number skips both alias bindings; otherwise the same number is bound as the
     * alias in both push services.
     */
    private void bindPushAlias(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }

        JPushInterface.setAlias(AppInstance.getInstance().getContext(), 666, phoneNum);
        PushManager.getInstance().bindAlias(AppInstance.getInstance().getContext(), phoneNum);
    }

    /**
     * Persists the token type, the access and refresh tokens and the logged-in flags. It then
     * posts "login_state_change" with true, so subscribers find the state already stored.
     */
    private void saveLoginInfo(LoginResponse response){
        LoginPrefs.setAuthToken(response.getTokenType(), response.getAccessToken());
        LoginPrefs.saveTokens(response.getAccessToken(), response.getRefreshToken());
        LoginPrefs.setUserRegisterStatus(true);
        LoginPrefs.setLoggedIn(true);

        EventBus.getInstance().post(new Event("login_state_change", true));
    }

    /**
     * Sends both push registration ids with the given type; a second call while one is pending is
     * dropped.
     */
    public void uploadPushId(String jpushId, String igushId, int type) {
        if (pushSub == null) {
            pushSub = RetrofitHelper.create(UserAuthApi.class).putPushInfo(jpushId, igushId, type)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onPushIdSuccess(result),
                            error -> onPushIdFailure(error));
        }
    }

    private void onPushIdSuccess(Object result) throws Exception {
        Logger.debug(TAG, "send pushId success.");

        pushSub = null;
    }

    private void onPushIdFailure(Throwable throwable) throws Exception {
        Logger.debug(TAG, "send pushId fail: " + throwable.getMessage());

        pushSub = null;
    }

    /**
     * Cancels each pending request and nulls its field, so the guards let new requests start
     * later; disposed chains run neither callback.
     */
    public void dispose() {
        if (loginSub != null) {
            loginSub.dispose();
            loginSub = null;
        }
        if (pushSub != null) {
            pushSub.dispose();
            pushSub = null;
        }
        if (sendSmsSub != null) {
            sendSmsSub.dispose();
            sendSmsSub = null;
        }
        if (validateSub != null) {
            validateSub.dispose();
            validateSub = null;
        }
        if (registerSub != null) {
            registerSub.dispose();
            registerSub = null;
        }
    }
}
