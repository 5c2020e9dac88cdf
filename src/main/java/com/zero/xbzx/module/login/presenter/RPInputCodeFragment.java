/*
 * Runs the SMS-code step for one phone number. When the view is created, the number and flow type
 * are restored from the arguments, the view is filled in and a code is requested right away.
 * Clicks go through handleClick. Back pops the fragment back stack or finishes the top activity.
 * The resend label asks for a new code. The next button submits according to flowType. The
 * AccountAuthBinder created as the data binder makes every network call and is disposed in
 * onDestroy.
 */
package com.zero.xbzx.module.login.presenter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.login.account.AccountAuthBinder;
import com.zero.xbzx.module.login.handler.CountdownHandler;
import com.zero.xbzx.module.login.view.RetrievePasswordCodeView;

public class RPInputCodeFragment extends BaseFragment {

    /**
     * These are static, so every instance shares them. The most recent newInstance call or view
     * creation sets the number and flow for all instances.
     */
    private static String phoneNumber;
    /**
     * Selects what the next button does: 1 calls validateCode, 3 calls register2 with the entered
     * code, and any other value only clears the code field.
     */
    private static int flowType;
    /**
     * Bundle keys that newInstance writes and onViewCreated reads back, so each instance can
     * recover its own values after the statics are overwritten.
     */
    private static final String ARG_PHONE_NUMBER = "phone_number";
    private static final String ARG_FLOW_TYPE = "flow_type";

    /**
     * Writes the number and flow both into the shared statics and into the arguments bundle; the
     * bundle copy is what onViewCreated later restores from.
     */
    public static RPInputCodeFragment newInstance(String account,
                                                  final int flowType) {
        RPInputCodeFragment fragment = new RPInputCodeFragment();
        phoneNumber = account;
        RPInputCodeFragment.flowType = flowType;
        Bundle args = new Bundle();
        args.putString(ARG_PHONE_NUMBER, account);
        args.putInt(ARG_FLOW_TYPE, flowType);
        fragment.setArguments(args);
        return fragment;
    }

    public AccountAuthBinder newPresenter() {
        return new AccountAuthBinder();
    }

    @Override
    public DataBinder createDataBinder() {
        return newPresenter();
    }

    @Override
    protected Class<RetrievePasswordCodeView> getViewDelegateClass() {
        return RetrievePasswordCodeView.class;
    }

    @Override
    protected void bindEventListener() {
        // The manager is captured once here, and every click handler receives this same reference,
        // which may be null.
        final FragmentManager fragmentManager = getFragmentManager();
        ((RetrievePasswordCodeView) viewDelegate).setClickListeners(view -> handleClick(fragmentManager, view),
                new int[]{R.id.iv_navigate_icon, R.id.tv_send_verification_countdown,
                R.id.tv_retrieve_password_next});
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Arguments replace the static values before super.onViewCreated, so this instance uses
        // its own number and flow even if another newInstance call changed the statics.
        final Bundle args = getArguments();
        if (args != null) {
            phoneNumber = args.getString(ARG_PHONE_NUMBER);
            flowType = args.getInt(ARG_FLOW_TYPE);
        }
        super.onViewCreated(view, savedInstanceState);
        // A null or empty number skips both filling the view and the automatic code request.
        if (!TextUtils.isEmpty(phoneNumber)) {
            ((RetrievePasswordCodeView) viewDelegate).initView(phoneNumber);
            requestVerifyCode();
        }
    }

    private void handleClick(FragmentManager fragmentManager, View view) {
        final int id = view.getId();
        if (id == R.id.iv_navigate_icon) {
            // Pops back to the previous screen only when the back stack has entries; with no stack
            // or no manager it finishes whatever activity ActivityStack reports on top.
            if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                ActivityStack.getInstance().getTopActivity().finish();
            }
        } else if (id == R.id.tv_retrieve_password_next) {
            // The code field is cleared after the branch for every flow value, including ones that
            // submit nothing.
            if (flowType == 1) {
                ((AccountAuthBinder) dataBinder).validateCode(phoneNumber, (RetrievePasswordCodeView) viewDelegate,
                        fragmentManager);
            } else if (flowType == 3) {
                ((AccountAuthBinder) dataBinder).register2(phoneNumber,
                        ((RetrievePasswordCodeView) viewDelegate).getCode(), fragmentManager);
            }
            ((RetrievePasswordCodeView) viewDelegate).clearCode();
        } else if (id == R.id.tv_send_verification_countdown) {
            requestVerifyCode();
        }
    }

    /**
     * Used both on view creation and on the resend click. It clears any typed code and builds a
     * new CountdownHandler around the resend label, passing " " as its second argument. It then
     * hands both to sendSmsCode and logs a "smscodeevent".
     */
    private void requestVerifyCode() {
        ((RetrievePasswordCodeView) viewDelegate).clearCode();
        final TextView tvSendVerification = (TextView) ((RetrievePasswordCodeView) viewDelegate)
                .findViewById(R.id.tv_send_verification_countdown);
        CountdownHandler countdownHandler = new CountdownHandler(tvSendVerification, " ");

        ((AccountAuthBinder) dataBinder).sendSmsCode(phoneNumber, countdownHandler);
        EventLogger.recordEvent("smscodeevent");
    }

    @Override
    public void onDestroy() {
        ((AccountAuthBinder) dataBinder).dispose();
        // The binder is disposed before the base class tears down, which can stop pending requests
        // from calling back into a dead fragment.
        super.onDestroy();
    }
}
