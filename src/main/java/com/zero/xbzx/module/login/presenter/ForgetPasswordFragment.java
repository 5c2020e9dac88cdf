/*
 * Last step of the forgotten-password flow. It takes the phone number and SMS code passed in as
 * arguments and shows a new-password form through SetPasswordView. On submit it hands phone, typed
 * password and code to a PasswordBinder. Binder and view delegate are supplied to the base class
 * by createDataBinder and getViewDelegateClass, then cast back from the inherited mBinder and
 * mViewDelegate on each use. The back icon pops the fragment back stack and the clear icon empties
 * the password field.
 */
package com.zero.xbzx.module.login.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.login.account.PasswordBinder;
import com.zero.xbzx.module.login.view.SetPasswordView;

//忘记密码，设置新的登陆密码
public class ForgetPasswordFragment extends BaseFragment {

    private String phoneNumber;
    private String smsCode;

    @Override
    public DataBinder createDataBinder() {
        return createBinder();
    }


    /**
     * Arguments are the only way phone and code reach this fragment; they are read back in
     * onViewCreated, so an instance made without them leaves the view uninitialized and submits
     * null phone and code.
     */
    public static Fragment newInstance(String phone, String smsCode) {
        ForgetPasswordFragment fragment = new ForgetPasswordFragment();

        Bundle args = new Bundle();
        args.putString("key_phone_number", phone);
        args.putString("key_sms_code", smsCode);
        fragment.setArguments(args);

        return fragment;
    }

    public PasswordBinder createBinder() {
        return new PasswordBinder();
    }

    @Override
    protected Class<SetPasswordView> getViewDelegateClass() {
        return SetPasswordView.class;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (null != args) {
            phoneNumber = args.getString("key_phone_number");
            smsCode = args.getString("key_sms_code");
            ((SetPasswordView) mViewDelegate).initViews(phoneNumber);
        }
    }

    @Override
    protected void bindEventListener() {
        // The manager is captured once when listeners are bound and reused by the click lambda; if
        // it is null the back icon does nothing.
        final FragmentManager fm = getFragmentManager();
        ((SetPasswordView) mViewDelegate).setClickListeners(v -> handleClick(fm, v),
                    R.id.iv_navigate_icon, R.id.tv_retrieve_password_finish, R.id.iv_clear_password);
    }

    private void handleClick(FragmentManager fm, View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_navigate_icon: {
                if (null != fm) {
                    fm.popBackStack();
                }
            }
            break;
            // Submits the stored phone and code with whatever password is typed at click time,
            // with no local check here, then hides the keyboard.
            case R.id.tv_retrieve_password_finish:
                ((PasswordBinder) mBinder).updatePassword2(phoneNumber, ((SetPasswordView) mViewDelegate).getPassword(), smsCode);
                //提交后隐藏键盘
                hideKeyboard(getActivity());
                break;
            case R.id.iv_clear_password: {
                ((SetPasswordView) mViewDelegate).clearPassword();
            }
            break;

        }

    }

    /**
     * Acts only when given an Activity that currently has a focused view: it clears that focus and
     * hides the soft keyboard using the view's window token. Any exception is printed and
     * swallowed, so a failure here cannot interrupt the submit that called it.
     */
    public static void hideKeyboard(Context mContext) {
        try {
            if (mContext != null && mContext instanceof Activity) {
                if (((Activity) mContext).getCurrentFocus() != null) {
                    View view = ((Activity) mContext).getCurrentFocus();
                    InputMethodManager imm = (InputMethodManager) view.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    view.clearFocus();

                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

}
