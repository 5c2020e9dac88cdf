/*
 * Hosts the password-reset steps as fragments inside layout_reset_password, starting with
 * CheckPhoneStep. Tapping "ok" replaces it with CodeStep and puts the change on the back stack.
 * CodeStep sends the SMS code to the number in LoginPrefs.getUserName() and passes validation to
 * PasswordResetBinder, which moves on to the next step. The activity itself uses the raw
 * BaseActivity type and holds no state of its own.
 */
package com.zero.xbzx.module.usercenter.presenter;

import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.login.handler.CountdownHandler;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.usercenter.databind.PasswordResetBinder;
import com.zero.xbzx.module.usercenter.view.ResetPasswordCheckPhoneFragment;
import com.zero.xbzx.module.usercenter.view.SetVerificationCodeFragment;

/**
 * 修改登录密码 for the logged-in phone (the login user name), in three steps inside
 * layout_reset_password: confirm the phone, enter the SMS code, then ResetPasswordFragment sets
 * the new password. Each step is on the back stack.
 */
public class ResetPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Only on first creation; after recreation the fragment manager restores the current step,
        // and adding here again would stack a second CheckPhoneStep.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_reset_password, new CheckPhoneStep()).commit();
        }
    }

    /**
     * Step 1: "no" or back closes the screen, "ok" goes to the code step.
     */
    public static class CheckPhoneStep extends BaseFragment<ResetPasswordCheckPhoneFragment, DataBinder> {

        @Override
        protected Class<ResetPasswordCheckPhoneFragment> getViewDelegateClass() {
            return ResetPasswordCheckPhoneFragment.class;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The phone number shown is the stored login user name.
            mViewDelegate.showPhoneHint(LoginPrefs.getUserName());
        }

        @Override
        protected void bindEventListener() {
            mViewDelegate.setClickListeners(this::onClick,
                    R.id.iv_navigate_icon, R.id.tv_check_phone_no, R.id.tv_check_phone_ok);
        }

        private void onClick(View v) {
            if (v.getId() == R.id.tv_check_phone_ok) {
                // replace plus addToBackStack lets system back, or CodeStep's popBackStack, return
                // to this step.
                getFragmentManager().beginTransaction()
                        .replace(R.id.layout_reset_password, new CodeStep())
                        .addToBackStack(null)
                        .commit();
            } else {
                // Every other registered id (the back icon or "no") closes the whole flow.
                getActivity().finish();
            }
        }
    }

    /**
     * Step 2: a code is sent whenever the view is (re)created and on each resend tap; "next"
     * validates it, and PasswordResetBinder then opens ResetPasswordFragment.
     */
    public static class CodeStep extends BaseFragment<SetVerificationCodeFragment, PasswordResetBinder> {

        @Override
        protected Class<SetVerificationCodeFragment> getViewDelegateClass() {
            return SetVerificationCodeFragment.class;
        }

        @Override
        public PasswordResetBinder createDataBinder() {
            return new PasswordResetBinder();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // initView must run before sendCode, which looks up the countdown view on this
            // delegate.
            mViewDelegate.initView(LoginPrefs.getUserName());
            // Because this runs in onViewCreated, returning to this step after its view was
            // destroyed sends a new code.
            sendCode();
        }

        @Override
        protected void bindEventListener() {
            mViewDelegate.setClickListeners(this::onClick, R.id.iv_navigate_icon,
                    R.id.tv_send_verification_countdown, R.id.tv_retrieve_password_next);
        }

        private void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_navigate_icon) {
                // Goes back to CheckPhoneStep instead of closing the activity.
                getFragmentManager().popBackStack();
            } else if (id == R.id.tv_send_verification_countdown) {
                sendCode();
            } else {
                // Only the "next" button reaches this branch, since it is the one remaining
                // registered id.
                mBinder.validatePhone(LoginPrefs.getUserName(), mViewDelegate, getFragmentManager());
            }
        }

        private void sendCode() {
            // A new CountdownHandler is created for each send and bound to the countdown TextView,
            // with the text shown after the remaining time.
            mBinder.sendSmsCode(LoginPrefs.getUserName(), new CountdownHandler(
                    mViewDelegate.findViewById(R.id.tv_send_verification_countdown), " 后重新获取验证码"));
        }
    }
}
