/*
 * Sets a new password with a ticket and then logs in with it. updatePassword2 encrypts the
 * password and calls updatePassword; on a 200 result it chains loginByPassword2, whose success
 * saves the tokens and restarts at the home activity. Each Disposable field blocks repeat requests
 * until its callback clears it.
 */
package com.zero.xbzx.module.login.account;

import android.app.Activity;
import android.content.Intent;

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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PasswordBinder implements DataBinder {

    private Disposable updateSub;
    private Disposable loginSub;
    private final String TAG = "RetrievePassword";

    public void updatePassword2(String phoneNum, String password, String ticket) {
        if (updateSub == null) {
            // Encrypted once; the same encrypted value goes to the update call and is reused for
            // the follow-up login.
            String enPssowrd = PasswordUtils.encrypt(password);

            updateSub = RetrofitHelper.create(UserAuthApi.class).updatePassword(phoneNum, enPssowrd, ticket)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onUpdateSuccess(phoneNum, enPssowrd, result),
                            error -> onUpdateFailure(error));
        }
    }

    private void onUpdateSuccess(String phoneNum, String enPssowrd, ResultResponse result) throws Exception {
        // Only code 200 counts as success; any other code shows the server message and skips the
        // login.
        if (result.getCode().code() == 200) {
            Logger.debug(TAG, "loginByPassword success.");
            ToastUtil.showCustomToast("设置密码成功");

            loginByPassword2(phoneNum, enPssowrd);
        } else {
            ToastUtil.showCustomToast(result.getMessage());
        }
        // The guard is cleared whatever the code, so another update can be attempted.
        updateSub = null;
    }

    private void onUpdateFailure(Throwable throwable) throws Exception {
        Logger.debug(TAG, "loginByPassword fail: " + throwable.getMessage());
        ToastUtil.showLongToast("设置失败");

        updateSub = null;
    }

    private void loginByPassword2(String phoneNum, String psd) {
        if (loginSub == null) {
            // Fixed "password", "server" and "app" arguments accompany the phone and the encrypted
            // password.
            loginSub = RetrofitHelper.create(UserAuthApi.class).loginByPassword(phoneNum, psd, "password", "server", "app")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onLoginSuccess(result),
                            error -> onLoginFailure(error));
        }
    }

    private void onLoginSuccess(LoginResponse result) throws Exception {
        Logger.debug(TAG, "loginByPassword success.");

        saveLoginInfo(result);
        // Both profile flags are set to true unconditionally after a password login.
        LoginPrefs.setUserEducation(true);
        LoginPrefs.setUserInfoFilled(true);

        Activity activity = ActivityStack.getInstance().getTopActivity();
        activity.startActivity(new Intent(activity, AppConfig.getHomeActivityClass()));
        ActivityStack.getInstance().finishAll();

        loginSub = null;
    }

    /**
     * Failure is only logged, so the user sees the earlier success toast from the update but no
     * login error.
     */
    private void onLoginFailure(Throwable throwable) throws Exception {
        Logger.debug(TAG, "loginByPassword fail: " + throwable.getMessage());

        loginSub = null;
    }

    /**
     * Same persistence as AccountAuthBinder.saveLoginInfo: tokens and flags first, then the
     * "login_state_change" event.
     */
    private void saveLoginInfo(LoginResponse response) {
        LoginPrefs.setAuthToken(response.getTokenType(), response.getAccessToken());
        LoginPrefs.saveTokens(response.getAccessToken(), response.getRefreshToken());
        LoginPrefs.setUserRegisterStatus(true);
        LoginPrefs.setLoggedIn(true);

        EventBus.getInstance().post(new Event("login_state_change", true));
    }
}
