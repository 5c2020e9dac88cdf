/*
 * Registration form screen. handleClick handles all five bound controls. Get-code validates the
 * phone, switches the button to a sending label and asks RegisterPresenter2 to send an SMS with a
 * countdown on that button. Next opens an AgreementDialog whose four listeners are wired here.
 * Agreeing moves on to InputVerificationFragment with the phone and password. Declining only
 * dismisses the dialog. Either agreement link opens a web page in WebViewActivity. The login link
 * starts LoginActivity, and the back icon finishes the top activity.
 */
package com.zero.xbzx.module.login.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.util.PhoneUtils;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.login.account.RegisterPresenter2;
import com.zero.xbzx.module.login.handler.CountdownHandler;
import com.zero.xbzx.module.login.view.AgreementDialog;
import com.zero.xbzx.module.login.view.RegisterView;
import com.zero.xbzx.module.usercenter.h5.WebViewActivity;

public class RegisterFragment extends BaseFragment {


    @Override
    public DataBinder createDataBinder() {
        return newPresenter();
    }


    public RegisterPresenter2 newPresenter() {
        return new RegisterPresenter2();
    }

    @Override
    protected Class<RegisterView> getViewDelegateClass() {
        return RegisterView.class;
    }

    @Override
    protected void bindEventListener() {
        ((RegisterView) viewDelegate).setClickListeners(view -> handleClick(view),
                new int[]{R.id.iv_navigate_icon, R.id.btn_get_verify_code, R.id.iv_clear_register_phone,
                R.id.btn_register_next, R.id.btn_goto_login});
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((RegisterView) viewDelegate).initView();
    }

    private void handleClick(View view) {
        final int id = view.getId();
        if (id == R.id.iv_navigate_icon) {
            ActivityStack.getInstance().getTopActivity().finish();
        } else if (id == R.id.btn_get_verify_code) {
            // An invalid number sends nothing and only shows a long toast.
            if (PhoneUtils.isValidPhone(((RegisterView) viewDelegate).getPhone())) {
                TextView tv = (TextView) ((RegisterView) viewDelegate).findViewById(R.id.btn_get_verify_code);
                // The button text changes before the request starts; after that, the
                // CountdownHandler built on the same view owns its text.
                tv.setText("发送中");
                final CountdownHandler countdownHandler = new CountdownHandler(tv);
                ((RegisterPresenter2) dataBinder).sendSmsCode4(((RegisterView) viewDelegate).getPhone(),
                        countdownHandler);
                EventLogger.recordEvent("smscodeevent");
            } else {
                ToastUtil.showLongToast("手机号不正确");
            }
        } else if (id == R.id.btn_register_next) {
            // The dialog is built on whatever activity ActivityStack reports on top. Each listener
            // closes over this dialog, so every click handler can dismiss it.
            final AgreementDialog agreementDialog = new AgreementDialog(ActivityStack.getInstance().getTopActivity());
            agreementDialog.setAgreeListener(view1 -> onAgreeClick(agreementDialog, view1));
            agreementDialog.setDisagreeListener(view1 -> onDisagreeClick(agreementDialog, view1));
            agreementDialog.onClickAgreement1(view1 -> onUserGuidanceClick(view1));
            agreementDialog.onClickAgreement2(view1 -> onPrivacyClick(view1));

        } else if (id == R.id.iv_clear_register_phone) {
            ((RegisterView) viewDelegate).clearPhone();
        } else if (id == R.id.btn_goto_login) {
            // Passes key_user_action as false, the same value the splash screen uses when it sends
            // a user to login.
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.putExtra("key_user_action", false);
            startActivity(intent);
        }

    }

    /**
     * Dismisses the dialog first. It then replaces login_layout_content with the verification step
     * for the current phone and password, adding it to the back stack so back returns to this
     * form. With no fragment manager, only the dismiss happens.
     */
    private void onAgreeClick(AgreementDialog agreementDialog, View view1) {
        agreementDialog.getDialog().dismiss();
        final FragmentManager fragmentManager = getFragmentManager();
        InputVerificationFragment fragment = InputVerificationFragment.newInstance(((RegisterView) viewDelegate)
                .getPhone(), ((RegisterView) viewDelegate).getPassword());
        if (fragmentManager != null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.login_layout_content, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    private static void onDisagreeClick(AgreementDialog agreementDialog, View view1) {
        agreementDialog.getDialog().dismiss();
    }

    /**
     * Both agreement links open WebViewActivity and differ only in the "intent_key_for_web_view"
     * value: "userGuidance" here, "privacy" below.
     */
    private void onUserGuidanceClick(View view1) {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("intent_key_for_web_view", "userGuidance");
        startActivity(intent);
    }

    private void onPrivacyClick(View view1) {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("intent_key_for_web_view", "privacy");
        startActivity(intent);
    }

}
