/*
 * First step of resetting the payment password. It shows the stored login user name as the phone
 * number to confirm. Confirming replaces the container with RPPSmsCodeFragment for that number;
 * declining or pressing back closes the activity on top of ActivityStack.
 */
package com.zero.xbzx.module.money.presenter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.money.databinder.RetrievePasswordDataBinder;
import com.zero.xbzx.module.money.delegate.ResetPayPasswordCheckPhoneView;

/**
 * 重置支付密码-验证手机号
 */

public class RPPCheckPhoneFragment extends BaseFragment {

    private String phoneNumber;

    @Override
    public DataBinder createDataBinder() {
        return createBinder();
    }

    public RetrievePasswordDataBinder createBinder() {
        return new RetrievePasswordDataBinder();
    }

    @Override
    protected Class<ResetPayPasswordCheckPhoneView> getViewDelegateClass() {
        return ResetPayPasswordCheckPhoneView.class;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The login user name is read as the phone number each time the view is created and is
        // passed to the next step unchanged.
        phoneNumber = LoginPrefs.getUserName();
        ((ResetPayPasswordCheckPhoneView) mViewDelegate).showPhoneTips(phoneNumber);
    }

    @Override
    protected void bindEventListener() {
        ((ResetPayPasswordCheckPhoneView) mViewDelegate).setClickListeners(this::onClick,
                new int[]{R.id.iv_navigate_icon, R.id.tv_check_phone_no, R.id.tv_check_phone_ok});
    }

    /**
     * 点击事件
     *
     * @param view 所属布局
     */
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_navigate_icon || id == R.id.tv_check_phone_no) {
            // Finishes the whole top activity, not just this fragment, ending the reset flow.
            ActivityStack.getInstance().getTopActivity().finish();
        } else if (id == R.id.tv_check_phone_ok) {
            FragmentManager fragmentManager = getFragmentManager();
            BaseFragment nextFragment = RPPSmsCodeFragment.newInstance(phoneNumber);
            // addToBackStack(null) lets the next step's back button pop back here; with no
            // fragment manager, the click does nothing.
            if (fragmentManager != null) {
                fragmentManager.beginTransaction()
                        .replace(R.id.fl_reset_pay_password_container, nextFragment)
                        .addToBackStack(null)
                        .commit();
            }
        }
    }

}
