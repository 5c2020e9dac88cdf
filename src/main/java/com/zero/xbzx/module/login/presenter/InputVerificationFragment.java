/*
 * Registration step where the user enters an SMS code. Phone and password arrive as arguments, and
 * a code is sent automatically on first display. The countdown label also acts as the resend
 * button, and the finish button submits through RegisterPresenter2. The presenter and view
 * delegate are supplied to the base class by createDataBinder and getViewDelegateClass and cast
 * back on each use. The presenter is disposed when the fragment is destroyed.
 */
package com.zero.xbzx.module.login.presenter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.login.account.RegisterPresenter2;
import com.zero.xbzx.module.login.handler.CountdownHandler;
import com.zero.xbzx.module.login.view.RegisterVerificationView;

//注册，输入验证码界面
public class InputVerificationFragment extends BaseFragment {

    private String phoneNumber;
    private String password;
    /**
     * Lives on the fragment instance, so rebuilding only the view, such as on return from the back
     * stack, does not resend. A restored fragment starts with this false again, which is why the
     * savedInstanceState check is also needed.
     */
    private boolean codeSent;

    @Override
    public DataBinder createDataBinder() {
        return createBinder();
    }


    public static InputVerificationFragment newInstance(String phone, String password) {
        InputVerificationFragment fragment = new InputVerificationFragment();

        Bundle args = new Bundle();
        args.putString("key_phone_number", phone);
        args.putString("key_password", password);
        fragment.setArguments(args);

        return fragment;
    }

    public RegisterPresenter2 createBinder() {
        return new RegisterPresenter2();
    }

    @Override
    protected Class<RegisterVerificationView> getViewDelegateClass() {
        return RegisterVerificationView.class;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (null != args) {
            phoneNumber = args.getString("key_phone_number");
            password = args.getString("key_password");
            // The first creation of the view with arguments sends an SMS code at once; a recreated
            // view does not send again.
            if (!codeSent && null == savedInstanceState) {
                startCountdown();
            }
            codeSent = true;
            ((RegisterVerificationView) mViewDelegate).initView(phoneNumber);
        }
    }

    @Override
    protected void bindEventListener() {
       ((RegisterVerificationView) mViewDelegate).setClickListeners(this::onClick,
                R.id.iv_navigate_icon, R.id.tv_send_verification_countdown, R.id.btn_register_finish);

    }

    private void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_navigate_icon: {
                FragmentManager fm = getFragmentManager();
                if (null != fm) {
                    fm.popBackStack();
                }
            }
            break;
            // Clears the typed code before requesting a new one, so an old code is not left in the
            // field alongside the fresh request.
            case R.id.tv_send_verification_countdown:{
                ((RegisterVerificationView) mViewDelegate).clearCode();
                startCountdown();
            }
            break;
            // Passes the view delegate itself along with phone and password; nothing is validated
            // here.
            case R.id.btn_register_finish:{
                ((RegisterPresenter2) mBinder).register3(phoneNumber, (RegisterVerificationView) mViewDelegate, password);
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        ((RegisterPresenter2) mBinder).dispose();
        super.onDestroy();
    }

    /**
     * Wraps the countdown label in a CountdownHandler with a suffix text and hands it to the
     * presenter with the phone. It logs the same analytics event LoginFragment uses. It needs both
     * view delegate and presenter, so it runs only from onViewCreated after super or from a click.
     */
    private void startCountdown() {
        TextView tv = (TextView) ((RegisterVerificationView) mViewDelegate).findView(R.id.tv_send_verification_countdown);
        CountdownHandler handler = new CountdownHandler(tv, "后重新获取验证码");
        ((RegisterPresenter2) mBinder).sendSmsCode4(phoneNumber, handler);
        EventLogger.recordEvent("smscodeevent");
    }
}
