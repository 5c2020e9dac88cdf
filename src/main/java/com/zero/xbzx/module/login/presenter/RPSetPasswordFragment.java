/*
 * Final step of password retrieval, where the user sets a new password. The number, SMS code and
 * originating flow arrive in the arguments bundle. When the view is created they fill the view and
 * are passed at once to loginByTicket5. The finish button sends the typed password and the flow to
 * setPassword2. Both the back icon and the auxiliary tool call onLoginFinished with the flow
 * instead of going back. In onResume a key listener on the root view claims the hardware back key.
 */
package com.zero.xbzx.module.login.presenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.login.account.RetrievePasswordPresenter;
import com.zero.xbzx.module.login.view.RetrievePasswordSetPasswordView;

public class RPSetPasswordFragment extends BaseFragment {

    /**
     * The flow, number and code travel in the arguments bundle and survive recreation.
     */
    private String fromFlow;
    private String phoneNumber;
    private String smsCode;

    /**
     * The three bundle keys written here must match the ones read in onViewCreated, or the fields
     * stay null.
     */
    public static Fragment newInstance(String phoneNumber, String smsCode, String fromFlow) {
        final Fragment fragment = new RPSetPasswordFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("key_phone_number", phoneNumber);
        bundle.putString("key_sms_code", smsCode);
        bundle.putString("key_from_flow", fromFlow);
        fragment.setArguments(bundle);
        return fragment;
    }

    public RetrievePasswordPresenter newPresenter() {
        return new RetrievePasswordPresenter();
    }

    @Override
    public DataBinder createDataBinder() {
        return newPresenter();
    }

    @Override
    protected Class<RetrievePasswordSetPasswordView> getViewDelegateClass() {
        return RetrievePasswordSetPasswordView.class;
    }

    @Override
    protected void bindEventListener() {
        getFragmentManager();
        ((RetrievePasswordSetPasswordView) viewDelegate).setClickListeners(view -> handleClick(view),
                new int[]{R.id.iv_navigate_icon, R.id.tv_retrieve_password_finish,
                R.id.iv_clear_password, R.id.tv_auxiliary_tool});

    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle bundle = getArguments();
        // Without arguments the view is not filled and no loginByTicket5 call is made.
        if (bundle != null) {
            phoneNumber = bundle.getString("key_phone_number");
            smsCode = bundle.getString("key_sms_code");
            fromFlow = bundle.getString("key_from_flow");

            ((RetrievePasswordSetPasswordView) viewDelegate).initView(phoneNumber);
            ((RetrievePasswordPresenter) dataBinder).loginByTicket5(phoneNumber, smsCode);
        }
    }

    private void handleClick(View view) {
        final int id = view.getId();
        // The back icon does not pop the stack; like the auxiliary tool, it ends the flow through
        // onLoginFinished.
        if (id == R.id.iv_navigate_icon) {
            ((RetrievePasswordPresenter) dataBinder).onLoginFinished(fromFlow);
        } else if (id == R.id.tv_retrieve_password_finish) {
            ((RetrievePasswordPresenter) dataBinder).setPassword2(
                    ((RetrievePasswordSetPasswordView) viewDelegate).getPassword(), fromFlow);
        } else if (id == R.id.iv_clear_password) {
            ((RetrievePasswordSetPasswordView) viewDelegate).clearPassword();
        } else if (id == R.id.tv_auxiliary_tool) {
            ((RetrievePasswordPresenter) dataBinder).onLoginFinished(fromFlow);
        }
    }

    /**
     * Runs on every resume. The root view is made focusable and given focus, because the key
     * listener only receives keys while its view holds focus.
     */
    @Override
    public void onResume() {
        super.onResume();
        //getView() 获取根布局
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key is consumed by returning true; the press event
                // and all other keys return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;//不做任何操作
                }
                return false;
            }
        });
    }

}
