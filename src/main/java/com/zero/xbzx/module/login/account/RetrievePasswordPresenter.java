/*
 * Handles the end of password recovery. setPassword2 encodes the new password and sends it. A 200
 * reply shows a toast and hands the phone string to onLoginFinished, which sets the profile flags
 * and opens the next screen. loginByTicket5 follows a separate path: it stores the tokens,
 * broadcasts the login change, binds push aliases and reports push ids, but it opens no screen.
 * Each request is guarded by its own Disposable field, which is non-null only while that request
 * is pending and is cleared by both callbacks.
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
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.util.PasswordUtils;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.login.model.LoginResponse;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.login.presenter.student.SettingGradeActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RetrievePasswordPresenter implements DataBinder {
    private final String tag = "RetrievePassword";
    private Disposable passwordSubscription;
    private Disposable pushSubscription;
    private Disposable loginSubscription;

    public RetrievePasswordPresenter() {
    }

    /**
     * A repeat call is ignored while a password request is pending. The phone is only passed on to
     * the success callback and is not part of the request.
     */
    public void setPassword2(String password, String phone) {
        if (passwordSubscription == null) {
            String mNewPassword = PasswordUtils.encode(password);
            passwordSubscription = RetrofitHelper.create(UserAuthApi.class)
                    .setPassword(mNewPassword)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onSetPasswordSuccess(phone, resultResponse),
                            throwable -> onSetPasswordFail(throwable));
        }
    }

    private void onSetPasswordSuccess(String phone, ResultResponse resultResponse) throws Exception {
        // Success is judged by a numeric code of 200. Any other code shows the server's message
        // and leaves the user on the current screen.
        if (resultResponse.getCode().code() == 200) {
            Logger.debug(tag, "loginByPassword success.");
            ToastUtil.showCustomToast("设置密码成功");
            // The phone string becomes the state that onLoginFinished tests. So any non-empty
            // phone other than "221" or "null" marks the profile filled and the user as a real
            // teacher.
            onLoginFinished(phone);
        } else {
            ToastUtil.showCustomToast(resultResponse.getMessage());
        }
        passwordSubscription = null;
    }

    private void onSetPasswordFail(Throwable throwable) throws Exception {
        Logger.debug(tag, "loginByPassword fail: " + throwable.getMessage());
        ToastUtil.showLongToast("设置失败");
        passwordSubscription = null;
    }

    /**
     * Exchanges a ticket for tokens using the constant arguments "mobile" and "server". A second
     * call is dropped while the first is pending.
     */
    public void loginByTicket5(final String phone, String ticket) {
        if (loginSubscription == null) {
            loginSubscription = RetrofitHelper.create(UserAuthApi.class)
                    .loginByTicket(phone, "mobile", "server", ticket)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(loginResponse -> onLoginSuccess(phone, loginResponse),
                            throwable -> onLoginFail(throwable));
        }
    }

    /**
     * Tokens are saved through performLoginInfo before the push ids are reported. No navigation
     * happens on this path.
     */
    private void onLoginSuccess(String phone, LoginResponse loginResponse) throws Exception {
        Logger.debug(tag, "loginByCode success.");
        performLoginInfo(loginResponse);
        // 绑定别名
        bindAlias3(phone);
        // 向服务端发送jpush id

        putPushInfo3(JPushInterface.getRegistrationID(AppInstance.getInstance().getContext()), PushManager.getInstance().getClientid
                (AppInstance.getInstance().getContext()), 1);
        loginSubscription = null;
    }

    private void onLoginFail(Throwable throwable) throws Exception {
        ToastUtil.showLongToast("登录失败");
        Logger.debug(tag, "loginByCode fail: " + throwable.getMessage());
        loginSubscription = null;
    }

    /**
     * An empty state or the literal text "null" marks the profile as not filled. "221" gives
     * setRealTeacher(false), and any other value gives setRealTeacher(true).
     */
    public void onLoginFinished(String state) {
        //设置登录状态
        if (TextUtils.isEmpty(state) || "null".equals(state)) {
            LoginPrefs.setUserInfoFilled(false);
        } else {
            LoginPrefs.setUserInfoFilled(true);
            if ("221".equals(state)) {
                LoginPrefs.setRealTeacher(false);
            } else {
                LoginPrefs.setRealTeacher(true);
            }
        }

        Activity activity = ActivityStack.getInstance().getTopActivity();
        // Only a build that is neither student nor parent, given an empty state, goes to
        // SettingGradeActivity. For example, the text "null" is not empty here, so it still opens
        // the home activity.
        if (!AppConfig.isStudentApp() && !AppConfig.isParentApp() && TextUtils.isEmpty(state)) {
            activity.startActivity(new Intent(activity, SettingGradeActivity.class));
        } else {
            activity.startActivity(new Intent(activity, AppConfig.getHomeActivityClass()));
        }

        // Runs after startActivity, so the next screen is already requested when the old stack is
        // closed.
        ActivityStack.getInstance().finishAll();
    }

    /**
     * An empty phone skips both alias bindings. Otherwise the phone is used as the alias for JPush
     * and for Getui.
     */
    private void bindAlias3(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        JPushInterface.setAlias(AppInstance.getInstance().getContext(), 666, phone);
        PushManager.getInstance().bindAlias(AppInstance.getInstance().getContext(), phone);
    }

    /**
     * Saves the token type with the access token, stores the access and refresh tokens, sets the
     * logged-in and registered flags, and then posts "login_state_change".
     */
    private void performLoginInfo(LoginResponse loginResponse) {
        LoginPrefs.setAuthToken(loginResponse.getTokenType(), loginResponse.getAccessToken());
        LoginPrefs.saveTokens(loginResponse.getAccessToken(), loginResponse.getRefreshToken());
        LoginPrefs.setLoggedIn(true);
        LoginPrefs.setUserRegisterStatus(true);
        EventBus.getInstance().post(new Event("login_state_change", true));
    }

    /**
     * Sends both push ids in one request. The login path passes systemType 1.
     */
    public void putPushInfo3(String jpushId, String getuiId, int systemType) {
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

}
