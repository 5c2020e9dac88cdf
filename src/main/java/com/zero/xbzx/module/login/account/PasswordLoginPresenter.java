/*
 * Logs a user in, either through a third-party openId or with phone and password, and requests SMS
 * codes. Each request is an RxJava chain that runs on the io scheduler and delivers on the main
 * thread. Its own Disposable field doubles as an in-flight guard: a call made while the field is
 * non-null is ignored, and both callbacks set the field back to null. Both login paths meet in
 * saveLoginState, which stores the tokens, uploads push ids, announces the login and then calls
 * loadUserInfo, whose success opens the home screen and finishes the activity stack. dispose
 * cancels whatever is still running and clears every guard.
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

import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.user.UserAuthApi;
import com.zero.xbzx.api.user.UserInfoApi;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.util.DateUtils;
import com.zero.xbzx.common.util.PasswordUtils;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.module.login.handler.CountdownHandler;
import com.zero.xbzx.module.login.model.LoginResponse;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.login.presenter.CommonPasswordActivity;
import com.zero.xbzx.module.login.presenter.LoginBindPhoneActivity;
import com.zero.xbzx.ui.UIToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * 密码登录界面的数据请求P层
 */
public class PasswordLoginPresenter implements DataBinder {
    /**
     * Log tag shared by every Logger call in this presenter.
     */
    private final String tag = "LoginByPwd";
    /**
     * Non-null only while its request is outstanding; the matching public method checks it to
     * refuse a second concurrent request, and the callbacks or dispose reset it.
     */
    private Disposable smsCodeDisposable;
    private Disposable passwordLoginDisposable;
    private Disposable userInfoDisposable;
    private Disposable pushInfoDisposable;
    private Disposable thirdLoginDisposable;

    /**
     * The type is sent to the server and is also forwarded to the bind-phone screen, so that
     * screen knows which third-party login started the flow.
     */
    public void thirdLogin2(String openId, int type, Activity activity) {
        DateUtils.showLoading(activity);
        if (thirdLoginDisposable == null) {
            thirdLoginDisposable = RetrofitHelper.create(UserAuthApi.class)
                    .thirdLogin("social", "server", openId, type)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object -> onThirdLoginSuccess(type, object),
                            throwable -> onThirdLoginFailure(throwable));
        }
    }

    /**
     * The Gson object is re-parsed as org.json so optInt can default a missing code to 0 instead
     * of throwing. RxJava routes an exception thrown here to the error path, which disposes the
     * subscription.
     */
    private void onThirdLoginSuccess(int type, JsonObject object) throws Exception {
        JSONObject jsobj = new JSONObject(object.toString());
        // A body code of 412 means no session is issued yet: the "data" string is carried as
        // openId into LoginBindPhoneActivity. Any other code is read as a token response.
        if (jsobj.optInt("code") == 412) {
            String openId2 = jsobj.getString("data");
            Intent intent = new Intent(AppInstance.getInstance().getContext(),
                    LoginBindPhoneActivity.class);
            // Required because the activity is started from the application context rather than
            // from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("openId", openId2);
            intent.putExtra("loginType", type);
            AppInstance.getInstance().getContext().startActivity(intent);
            DateUtils.hideLoading();
        } else {
            LoginResponse loginResponse = new LoginResponse();
            // getString and getInt throw JSONException when a token field is absent, so a response
            // that is not a token lands in the catch, which shows the server's "msg" instead.
            try {
                loginResponse.setAccessToken(jsobj.getString("access_token"));
                loginResponse.setTokenType(jsobj.getString("token_type"));
                loginResponse.setRefreshToken(jsobj.getString("refresh_token"));
                loginResponse.setExpiresIn(jsobj.getInt("expires_in"));
                loginResponse.setScope(jsobj.getString("scope"));
                saveLoginState(loginResponse);
            } catch (Exception e) {
                DateUtils.hideLoading();
                UIToast.show(jsobj.getString("msg"));
            }
        }
        // Reached after either branch, so a later thirdLogin2 call can send a new request.
        thirdLoginDisposable = null;
    }

    private void onThirdLoginFailure(Throwable throwable) throws Exception {
        DateUtils.hideLoading();
        ToastUtil.showLongToast("授权失败！");
        thirdLoginDisposable = null;
    }

    /**
     * The password is transformed by PasswordUtils.encryptPassword before it leaves the device;
     * the three remaining strings are fixed request parameters for the login endpoint.
     */
    public void loginByPassword3(String phone, String password) {
        if (passwordLoginDisposable == null) {
            String encryptPwd = PasswordUtils.encryptPassword(password);
            passwordLoginDisposable = RetrofitHelper.create(UserAuthApi.class)
                    .loginByPassword(phone, encryptPwd, "password", "server", "app")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(loginResponse -> onLoginByPasswordSuccess(loginResponse),
                            throwable -> onLoginByPasswordFailure(phone, throwable));
        }
    }

    private void onLoginByPasswordSuccess(LoginResponse loginResponse) throws Exception {
        Logger.debug(tag, "loginByPassword success.");
        saveLoginState(loginResponse);
        passwordLoginDisposable = null;
    }

    /**
     * Every error, network faults included, opens the same dialog. It offers to go to the password
     * page with the phone prefilled. The top activity is used because this presenter holds no
     * Context of its own.
     */
    private void onLoginByPasswordFailure(String phone, Throwable throwable) throws Exception {
        DateUtils.hideLoading();
        Activity activity = ActivityStack.getInstance().getTopActivity();
        showPasswordSetDialog(activity, phone);
        Logger.error(tag, "loginByPassword fail: " + throwable.getMessage());
        passwordLoginDisposable = null;
    }

    /**
     * Each response passes through ResultUtils.processorResult before it reaches the subscriber,
     * so whatever that emits or signals as an error decides which callback runs.
     */
    public void sendSmsCode3(String phone, final CountdownHandler handler) {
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

    private void onSendSmsCodeSuccess(CountdownHandler handler, Object o) throws Exception {
        Logger.debug(tag, "send sms code success.");
        // Starts a countdown of 60 on the handler only after the server has accepted the send.
        handler.startCountdown(60);
        smsCodeDisposable = null;
    }

    private void onSendSmsCodeFailure(CountdownHandler handler, Throwable throwable) throws Exception {
        Logger.debug(tag, "send sms code fail: " + throwable.getMessage());
        // Restores the send button so the user can ask for a code again.
        handler.resetButton(false);
        smsCodeDisposable = null;
    }

    /**
     * Stores the token type and access token for authorization, saves both tokens, then marks the
     * user as registered and logged in. After that it uploads push ids with type 1, broadcasts the
     * login, and finally loads the profile that drives navigation.
     */
    private void saveLoginState(LoginResponse loginResponse) {
        LoginPrefs.setAuthToken(loginResponse.getTokenType(), loginResponse.getAccessToken());
        LoginPrefs.saveTokens(loginResponse.getAccessToken(), loginResponse.getRefreshToken());
        LoginPrefs.setUserRegisterStatus(true);
        LoginPrefs.setLoggedIn(true);

        //推送id
        uploadPushInfo(JPushInterface.getRegistrationID(AppInstance.getInstance().getContext()),
                PushManager.getInstance().getClientid(AppInstance.getInstance().getContext()), 1);

        // The event value is always true here; subscribers to "login_state_change" learn of the
        // login before the profile request completes.
        EventBus.getInstance().post(new Event("login_state_change", Boolean.valueOf(true)));
        loadUserInfo();
    }

    /**
     * Only one profile request runs at a time; its callbacks end the loading state started by the
     * login.
     */
    private void loadUserInfo() {
        if (userInfoDisposable == null) {
            userInfoDisposable = RetrofitHelper.create(UserInfoApi.class)
                    .queryUserInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(jsonObject -> onUserInfoSuccess(jsonObject),
                            throwable -> onUserInfoFailure(throwable));
        }
    }

    /**
     * The result is cast to a Gson JsonObject and re-parsed. sysUser.username and
     * sysUser.education must both be present, or getString throws and RxJava sends the error to
     * onUserInfoFailure.
     */
    private void onUserInfoSuccess(ResultResponse jsonObject) throws Exception {
        JsonObject object = (JsonObject) jsonObject.getResult();
        JSONObject jsonObject1 = new JSONObject(object.toString());
        JSONObject jsonObject2 = jsonObject1.getJSONObject("sysUser");
        String education = jsonObject2.getString("education");
        String userName = jsonObject2.getString("username");
        LoginPrefs.setUserName(userName);
        //别名
        bindPushAlias(userName);

        Activity activity = ActivityStack.getInstance().getTopActivity();
        Intent intent = new Intent(activity, AppConfig.getHomeActivityClass());
        // org.json's getString turns a JSON null into the string "null". So "null" sets the
        // education flag below but still counts as unfilled. An empty string sets neither. "221"
        // gives filled and not real teacher; any other value, such as "5", gives filled and real
        // teacher.
        if (!TextUtils.isEmpty(education)) {
            LoginPrefs.setUserEducation(true);
        }
        if (TextUtils.isEmpty(education) || "null".equals(education)) {
            LoginPrefs.setUserInfoFilled(false);
        } else {
            LoginPrefs.setUserInfoFilled(true);
            if ("221".equals(education)) {
                LoginPrefs.setRealTeacher(false);
            } else {
                LoginPrefs.setRealTeacher(true);
            }
        }
        // The home screen is started before finishAll, so the login screens are closed behind it.
        activity.startActivity(intent);
        DateUtils.hideLoading();
        ActivityStack.getInstance().finishAll();
        userInfoDisposable = null;
    }

    private void onUserInfoFailure(Throwable throwable) throws Exception {
        DateUtils.hideLoading();
        userInfoDisposable = null;
    }

    /**
     * An empty alias is skipped. Otherwise the same alias is set in both push SDKs: JPush takes it
     * with the sequence value 666, and PushManager binds it directly.
     */
    private void bindPushAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        JPushInterface.setAlias(AppInstance.getInstance().getContext(), 666, alias);
        PushManager.getInstance().bindAlias(AppInstance.getInstance().getContext(), alias);
    }

    /**
     * Public so other callers can re-send ids; a call made while an upload is pending is dropped,
     * not queued.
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

    /**
     * The upload result only affects logging; login continues whether it succeeds or fails.
     */
    private void onPushInfoUploadSuccess(Object o) throws Exception {
        Logger.debug(tag, "send pushId success.");
        pushInfoDisposable = null;
    }

    private void onPushInfoUploadFailure(Throwable throwable) throws Exception {
        Logger.debug(tag, "send pushId fail: " + throwable.getMessage());
        pushInfoDisposable = null;
    }

    /**
     * 设置密码提示
     */
    private void showPasswordSetDialog(Context activity, String phone) {
        // Inflates dialog_common_layout and titles it "登录失败". The ok button opens the password
        // page; cancel, the back key or a touch outside closes the dialog.
        final Dialog dialog = new Dialog(activity, R.style.custom_dialog2);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_common_layout, null, false);
        ((TextView) view.findViewById(R.id.tv_tip)).setText("登录失败");
        view.findViewById(R.id.tv_ok).setOnClickListener((v) -> openCommonPasswordPage(activity, phone, dialog, v));
        view.findViewById(R.id.tv_cancle).setOnClickListener((v) -> dismissDialog(dialog, v));
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The extras tell CommonPasswordActivity which action to run and which phone number to show.
     * The dialog is dismissed only after the activity has been started.
     */
    private static void openCommonPasswordPage(Context activity, String phone, Dialog dialog, View v) {
        Intent intent = new Intent();
        intent.setClass(activity, CommonPasswordActivity.class);
        intent.putExtra("key_user_action_code", true);
        intent.putExtra("key_phone_number", phone);
        activity.startActivity(intent);
        dialog.dismiss();
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Cancels each outstanding request and nulls its field, so no callback runs against a
     * destroyed screen and later calls are not blocked by a stale guard.
     */
    public void dispose() {
        if (userInfoDisposable != null) {
            userInfoDisposable.dispose();
            userInfoDisposable = null;
        }

        if (passwordLoginDisposable != null) {
            passwordLoginDisposable.dispose();
            passwordLoginDisposable = null;
        }
        if (smsCodeDisposable != null) {
            smsCodeDisposable.dispose();
            smsCodeDisposable = null;
        }
        if (pushInfoDisposable != null) {
            pushInfoDisposable.dispose();
            pushInfoDisposable = null;
        }
        if (thirdLoginDisposable != null) {
            thirdLoginDisposable.dispose();
            thirdLoginDisposable = null;
        }
    }
}
