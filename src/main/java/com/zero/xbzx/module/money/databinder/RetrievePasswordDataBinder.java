/*
 * Drives the three steps of recovering a payment password for a phone number. sendSmsCode5
 * requests an SMS code and starts a countdown once the request succeeds. validatePhone checks the
 * code typed into ResetPayPasswordCodeView and, with the token the server returns, swaps in a
 * ResetPayPasswordFragment. setPayPassword2 then submits the encrypted new password with that
 * token and closes the top activity on success. Each step has its own disposable, used as an
 * in-flight flag and reset by both of its callbacks, so a pending step does not block the others.
 */
package com.zero.xbzx.module.money.databinder;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zero.xbzx.R;
import com.zero.xbzx.api.user.UserAuthApi;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.common.util.PasswordUtils;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.login.handler.CountdownHandler;
import com.zero.xbzx.module.money.delegate.ResetPayPasswordCodeView;
import com.zero.xbzx.module.money.presenter.ResetPayPasswordFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 找回支付密码
 */
public class RetrievePasswordDataBinder implements DataBinder {

    private final String logTag = "RetrievePassword";

    private Disposable smsDisposable;
    private Disposable validateDisposable;
    private Disposable payPasswordDisposable;

    /**
     * Holds the token from a successful code check; the token is also passed directly to the new
     * fragment.
     */
    private String validToken;

    //申请短信验证码
    public void sendSmsCode5(String mobilePhone, CountdownHandler countdownHandler) {
        // A second request while one is pending is dropped, so repeated taps send a single SMS.
        if (smsDisposable == null) {
            // The response body is passed through processorResult, so an error code counts as a
            // failure.
            smsDisposable = RetrofitHelper.create(UserAuthApi.class).sendSmsCode(mobilePhone)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onSmsCodeSent(countdownHandler, result),
                            throwable -> onSmsCodeFailed(countdownHandler, throwable));
        }
    }

    private void onSmsCodeSent(CountdownHandler countdownHandler, Object result) throws Exception {
        Logger.debug(logTag, "send sms code success.");
        // The countdown begins only after the server accepts the request, with a length of 60.
        countdownHandler.startCountdown(60);
        smsDisposable = null;
    }

    private void onSmsCodeFailed(CountdownHandler countdownHandler, Throwable throwable) throws Exception {
        Logger.debug(logTag, "send sms code fail: " + throwable.getMessage());
        // On failure the countdown is not started, and the button is reset through
        // resetButton(false).
        countdownHandler.resetButton(false);
        smsDisposable = null;
    }

    //验证短信验证码
    public void validatePhone(String mobilePhone, ResetPayPasswordCodeView resetPayPasswordCodeView, FragmentManager fragmentManager) {
        if (validateDisposable == null) {
            // The code is read when the request is built; while a check is pending, later calls
            // neither read nor send a code.
            String checkCode = resetPayPasswordCodeView.getPassword();
            validateDisposable = RetrofitHelper.create(UserAuthApi.class).validCode(mobilePhone, checkCode)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onPhoneValidated(mobilePhone, fragmentManager, result),
                            throwable -> onPhoneValidateFailed(resetPayPasswordCodeView, throwable));
        }
    }

    private void onPhoneValidated(String mobilePhone, FragmentManager fragmentManager, ResultResponse<String> result) throws Exception {
        Logger.debug(logTag, "validatePhone success.");
        // The result string is the token that setPayPassword2 later needs; it travels to
        // ResetPayPasswordFragment.newInstance together with the phone number.
        validToken = result.getResult();
        Fragment fragment = ResetPayPasswordFragment.newInstance(mobilePhone, validToken);
        // Without a FragmentManager the token is stored but the screen does not change.
        if (fragmentManager != null) {
            // addToBackStack lets Back return to the code-entry screen.
            fragmentManager.beginTransaction().replace(R.id.fl_reset_pay_password_container, fragment)
                    .addToBackStack(null)
                    .commit();
        }
        validateDisposable = null;
    }

    private void onPhoneValidateFailed(ResetPayPasswordCodeView resetPayPasswordCodeView, Throwable throwable) throws Exception {
        Logger.debug(logTag, "validatePhone fail: " + throwable.getMessage());
        // The server's error message is shown as is, and the typed code is cleared so a new one
        // can be entered.
        ToastUtil.showLongToast(throwable.getMessage());
        resetPayPasswordCodeView.clearPassword();
        validateDisposable = null;
    }


    /**
     * 找回密码，重置密码
     *
     * @param phoneNumber 手机号码
     * @param password    新密码，提交前加密
     */
    public void setPayPassword2(String phoneNumber, String password, String token) {
        if (payPasswordDisposable == null) {
            String encryptedPassword = PasswordUtils.encrypt(password);
            // Like the SMS request, the response is passed through processorResult.
            payPasswordDisposable = RetrofitHelper.create(UserAuthApi.class)
                    .setPayPassword(phoneNumber, encryptedPassword, token)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onPayPasswordSet(result),
                            throwable -> onPayPasswordSetFailed(throwable));
        }
    }


    private void onPayPasswordSet(Object result) throws Exception {
        Logger.debug(logTag, "loginByPassword success.");
        ToastUtil.showLongToast("设置成功");
        // The event is posted before the activity is finished, so listeners learn of the change
        // while this screen is still on the stack.
        EventBus.getInstance().post(new Event("pay_password_update_event"));
        //关闭当前activity
        ActivityStack.getInstance().finishTop();
        payPasswordDisposable = null;
    }

    private void onPayPasswordSetFailed(Throwable throwable) throws Exception {
        Logger.debug(logTag, "loginByPassword fail: " + throwable.getMessage());
        // A failure leaves the screen open, and resetting payPasswordDisposable lets the user
        // retry.
        ToastUtil.showLongToast("设置失败");
        payPasswordDisposable = null;
    }


}
