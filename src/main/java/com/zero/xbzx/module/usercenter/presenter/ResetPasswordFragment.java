/*
 * Last step of a password reset, shown as a fragment. newInstance stores a phone number and an SMS
 * code in the arguments. onViewCreated reads them into fields and gives the phone number to the
 * SetPasswordFragment view. The finish click sends the typed password, with both stored values, to
 * PasswordResetBinder.updatePassword.
 */
package com.zero.xbzx.module.usercenter.presenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.usercenter.databind.PasswordResetBinder;
import com.zero.xbzx.module.usercenter.view.SetPasswordFragment;

public class ResetPasswordFragment extends BaseFragment {
    private String phoneNumber;
    private String smsCode;

    /**
     * The two keys written here must match the keys read in onViewCreated. Values stored in
     * fragment arguments are kept when Android re-creates the fragment; constructor parameters are
     * not.
     */
    public static Fragment newInstance(String phoneNumber, String smsCode) {
        Fragment fragment = new ResetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_phone_number", phoneNumber);
        bundle.putString("key_sms_code", smsCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public DataBinder getDataBinder() {
        return createDataBinder();
    }

    public PasswordResetBinder createDataBinder() {
        return new PasswordResetBinder();
    }

    @Override
    protected Class<SetPasswordFragment> getViewDelegateClass() {
        return SetPasswordFragment.class;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // With no arguments, the view never gets a phone number. Both fields stay null, and a
        // later finish click passes null phone and code to updatePassword.
        if (arguments == null) {
            return;
        }
        phoneNumber = arguments.getString("key_phone_number");
        smsCode = arguments.getString("key_sms_code");
        ((SetPasswordFragment) mViewDelegate).initView(phoneNumber);
    }

    @Override
    protected void bindEventListener() {
        // The manager is read once, when listeners are bound. It is null if the fragment is not
        // attached at that moment, and then the back icon does nothing.
        FragmentManager manager = getFragmentManager();
        ((SetPasswordFragment) mViewDelegate).setClickListeners(v -> onButtonClick(manager, v),
                new int[]{R.id.iv_navigate_icon, R.id.tv_retrieve_password_finish, R.id.iv_clear_password});
    }

    private void onButtonClick(FragmentManager manager, View v) {
        int id = v.getId();
        // Back pops the top back-stack entry instead of finishing the host activity, so the user
        // returns to the previous fragment.
        if (id == R.id.iv_navigate_icon) {
            if (manager != null) {
                manager.popBackStack();
            }
        } else if (id == R.id.tv_retrieve_password_finish) {
            ((PasswordResetBinder) mBinder).updatePassword(phoneNumber,
                    ((SetPasswordFragment) mViewDelegate).getPassword(), smsCode);
        } else if (id == R.id.iv_clear_password) {
            ((SetPasswordFragment) mViewDelegate).clearPassword();
        }
    }
}
