/*
 * Second step of the reset. It takes the phone number from its arguments and, as soon as the view
 * exists, sends an SMS code with a countdown on the resend label. Tapping the label clears the
 * input and sends another code. Next hands the number, view and fragment manager to
 * RetrievePasswordDataBinder.validatePhone; back pops to the phone check step.
 */
package com.zero.xbzx.module.money.presenter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.login.handler.CountdownHandler;
import com.zero.xbzx.module.money.databinder.RetrievePasswordDataBinder;
import com.zero.xbzx.module.money.delegate.ResetPayPasswordCodeView;

/**
 * 重置支付密码-输入验证码
 */

public class RPPSmsCodeFragment extends BaseFragment {

    private String phoneNumber;

    @Override
    public DataBinder createDataBinder() {
        return createBinder();
    }

    /**
     * The number is stored under "key_phone_number" in the arguments bundle, which Android
     * restores when the fragment is recreated.
     */
    public static RPPSmsCodeFragment newInstance(String phoneNumber){
        RPPSmsCodeFragment rppSmsCodeFragment = new RPPSmsCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_phone_number",phoneNumber);
        rppSmsCodeFragment.setArguments(bundle);
        return rppSmsCodeFragment;
    }

    public RetrievePasswordDataBinder createBinder() {
        return new RetrievePasswordDataBinder();
    }

    @Override
    protected Class<ResetPayPasswordCodeView> getViewDelegateClass() {
        return ResetPayPasswordCodeView.class;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the number stays null and no code is sent when the screen opens.
        if (bundle != null) {
            phoneNumber = bundle.getString("key_phone_number");
            ((ResetPayPasswordCodeView) mViewDelegate).setupView(phoneNumber);
            startCountdown();
        }
    }

    @Override
    protected void bindEventListener() {
        // The manager is captured once, when listeners are bound, and every later click uses that
        // same reference.
        FragmentManager fragmentManager = getFragmentManager();
        ((ResetPayPasswordCodeView) mViewDelegate).setClickListeners(view -> onClick(fragmentManager, view),
                new int[]{R.id.iv_navigate_icon, R.id.tv_send_verification_countdown, R.id
                        .tv_retrieve_password_next});
    }

    /**
     * 点击事件
     *
     * @param fragmentManager 切换管理器
     * @param view            所属布局
     */
    private void onClick(FragmentManager fragmentManager, View view) {
        int id = view.getId();
        if (id == R.id.iv_navigate_icon) {
            if (fragmentManager != null) {
                fragmentManager.popBackStack();
            }
        } else if (id == R.id.tv_retrieve_password_next) {
            RetrievePasswordDataBinder binder = (RetrievePasswordDataBinder) dataBinder;
            binder.validatePhone(phoneNumber, (ResetPayPasswordCodeView) mViewDelegate, fragmentManager);
        } else if (id == R.id.tv_send_verification_countdown) {
            startCountdown();
        }
    }

    /**
     * 开始计时
     */
    private void startCountdown() {
        ((ResetPayPasswordCodeView) mViewDelegate).clearPassword();
        // The resend label is fetched through the view delegate and given to the countdown
        // handler; the clearPassword call before it empties any code typed for an earlier send.
        TextView tvCountdown = (TextView) ((ResetPayPasswordCodeView) mViewDelegate)
                .findViewById(R.id.tv_send_verification_countdown);
        // Each send builds a new CountdownHandler on the same label, with the given suffix
        // appended to the label text.
        CountdownHandler countdownHandler = new CountdownHandler(tvCountdown, " 后重新获取验证码");
        ((RetrievePasswordDataBinder) dataBinder).sendSmsCode5(phoneNumber, countdownHandler);
        // Records the analytics event on every send, including resends.
        EventLogger.recordEvent("smscodeevent");
    }

}
