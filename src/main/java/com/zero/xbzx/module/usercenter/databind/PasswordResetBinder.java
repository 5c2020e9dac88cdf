/*
 * Runs a three-step password reset: send an SMS code, validate it to get a reset token, then set
 * the new password with a token. Each step has its own Disposable that blocks a repeat call while
 * its request runs; both the success and error handlers clear it. A successful validation swaps in
 * ResetPasswordFragment with the phone number and token. A successful update closes the top
 * activity.
 */
package com.zero.xbzx.module.usercenter.databind;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zero.xbzx.R;
import com.zero.xbzx.api.user.UserAuthApi;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.common.util.PasswordUtils;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.login.handler.CountdownHandler;
import com.zero.xbzx.module.usercenter.presenter.ResetPasswordFragment;
import com.zero.xbzx.module.usercenter.view.SetVerificationCodeFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PasswordResetBinder implements DataBinder {

    private final String logTag = "RetrievePassword";
    private Disposable sendSmsSubscription;
    private Disposable validateSubscription;
    private Disposable updatePasswordSubscription;
    /**
     * Set from the validation response. updatePassword uses its own resetToken parameter, not this
     * field.
     */
    private String resetToken;

    /**
     * 修改密码1：发送验证码。
     */
    public void sendSmsCode(String phoneNum, CountdownHandler handler) {
        if (sendSmsSubscription == null) {
            sendSmsSubscription = RetrofitHelper.create(UserAuthApi.class)
                    .sendSmsCode(phoneNum)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onSmsSent(handler, result),
                            error -> onSmsSendError(handler, error));
        }
    }

    private void onSmsSent(CountdownHandler handler, Object result) throws Exception {
        Logger.debug(logTag, "send sms code success.");
        // The countdown starts at 60 only after the request succeeds; on failure,
        // resetButton(false) is called instead.
        handler.startCountdown(60);
        sendSmsSubscription = null;
    }

    private void onSmsSendError(CountdownHandler handler, Throwable error) throws Exception {
        Logger.debug(logTag, "send sms code fail: " + error.getMessage());
        handler.resetButton(false);
        sendSmsSubscription = null;
    }

    /**
     * 修改密码2：验证验证码。
     */
    public void validatePhone(String phoneNum,
                              SetVerificationCodeFragment fragment, FragmentManager fm) {
        if (validateSubscription == null) {
            // The code is read once, when the request starts, so later edits in the fragment don't
            // change this request.
            String code = fragment.getCode();
            validateSubscription = RetrofitHelper.create(UserAuthApi.class)
                    .validCode(phoneNum, code)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                            result -> onPhoneValidated(phoneNum, fm, result),
                            error -> onPhoneValidateError(fragment, error));
        }
    }

    private void onPhoneValidated(String phoneNum, FragmentManager fm, ResultResponse<String> result) throws Exception {
        Logger.debug(logTag, "validatePhone success.");
        // The token is stored even when fm is null below, but in that case no navigation happens.
        resetToken = result.getResult();
        Fragment resetPasswordFragment = ResetPasswordFragment.newInstance(phoneNum, resetToken);
        if (fm != null) {
            // addToBackStack lets Back return to whatever fragment held layout_reset_password
            // before the swap.
            fm.beginTransaction()
                    .replace(R.id.layout_reset_password, resetPasswordFragment)
                    .addToBackStack(null)
                    .commit();
        }
        validateSubscription = null;
    }

    private void onPhoneValidateError(SetVerificationCodeFragment fragment, Throwable error) throws Exception {
        Logger.debug(logTag, "validatePhone fail: " + error.getMessage());
        // The error's own message is shown as it is, and the entered code is cleared so the user
        // can type it again.
        ToastUtil.showLongToast(error.getMessage());
        fragment.clearCode();
        validateSubscription = null;
    }

    /**
     * 修改密码3：设置新密码
     */
    public void updatePassword(String phoneNumber, String password, String resetToken) {
        if (updatePasswordSubscription == null) {
            // Only the value from PasswordUtils.encrypt is sent, never the plain password.
            String randomKey = PasswordUtils.encrypt(password);
            // There is no processorResult step here, so server rejections arrive as normal results
            // and onPasswordUpdated checks their code.
            updatePasswordSubscription = RetrofitHelper.create(UserAuthApi.class)
                    .updatePassword(phoneNumber, randomKey, resetToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onPasswordUpdated(result), error -> onPasswordUpdateError(error));
        }
    }

    private void onPasswordUpdated(ResultResponse result) throws Exception {
        // Only code 200 counts as success and closes the screen. Any other code shows the server's
        // message and leaves the screen open for another try.
        if (result.getCode().code() == 200) {
            Logger.debug(logTag, "loginByPassword success.");
            ToastUtil.showLongToast("设置成功");
            // finishTop closes only the topmost activity.
            ActivityStack.getInstance().finishTop();
        } else {
            ToastUtil.showLongToast(result.getMessage());
        }
        updatePasswordSubscription = null;
    }

    private void onPasswordUpdateError(Throwable error) throws Exception {
        Logger.debug(logTag, "loginByPassword fail: " + error.getMessage());
        // Stream errors show a generic message; rejections carrying a code are handled in
        // onPasswordUpdated instead.
        ToastUtil.showLongToast("设置失败");
        updatePasswordSubscription = null;
    }
}
