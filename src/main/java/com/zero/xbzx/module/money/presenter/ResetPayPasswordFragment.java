/*
 * Last step of the reset. It takes the phone number and SMS code from its arguments and shows the
 * number. On finish it sends both, with the typed password, to
 * RetrievePasswordDataBinder.setPayPassword2. Back pops to the previous step, and the clear icon
 * empties the input.
 */
package com.zero.xbzx.module.money.presenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.money.databinder.RetrievePasswordDataBinder;
import com.zero.xbzx.module.money.delegate.ResetPayPasswordSetView;

/**
 * 重置支付密码
 */

public class ResetPayPasswordFragment extends BaseFragment {

    private String phoneNumber;

    private String smsCode;

    @Override
    public DataBinder createDataBinder() {
        return createBinder();
    }

    /**
     * The keys "key_phone_number" and "key_sms_code" must match the ones onViewCreated reads back.
     */
    public static Fragment newInstance(String phoneNumber,String smsCode){
        Fragment fragment = new ResetPayPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_phone_number",phoneNumber);
        bundle.putString("key_sms_code",smsCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    public RetrievePasswordDataBinder createBinder() {
        return new RetrievePasswordDataBinder();
    }

    @Override
    protected Class<ResetPayPasswordSetView> getViewDelegateClass() {
        return ResetPayPasswordSetView.class;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments both values stay null and setupView is not called, but finish still
        // sends them.
        if (bundle != null) {
            phoneNumber = bundle.getString("key_phone_number");
            smsCode = bundle.getString("key_sms_code");
            ((ResetPayPasswordSetView) mViewDelegate).setupView(phoneNumber);
        }
    }

    @Override
    protected void bindEventListener() {
        // Captured once at bind time; the back click pops this manager's stack, and does nothing
        // if it is null.
        FragmentManager fragmentManager = getFragmentManager();
        ((ResetPayPasswordSetView) mViewDelegate).setClickListeners(view -> onClick(fragmentManager, view),
                new int[]{R.id.iv_navigate_icon, R.id.tv_set_pay_password_finish, R.id.iv_clear_password});
    }

    /**
     * 点击事件
     *
     * @param fragmentManager 切换管理器
     * @param view 所属布局
     */
    private void onClick(FragmentManager fragmentManager, View view) {
        // Dispatches on the three bound ids; finish passes the delegate's current input text as
        // the new password.
        int id = view.getId();
        if (id == R.id.iv_navigate_icon) {
            if (fragmentManager != null) {
                fragmentManager.popBackStack();
            }
        } else if (id == R.id.tv_set_pay_password_finish) {
            ((RetrievePasswordDataBinder) dataBinder).setPayPassword2(phoneNumber,
                    ((ResetPayPasswordSetView) mViewDelegate).getInputText(), smsCode);
        } else if (id == R.id.iv_clear_password) {
            ((ResetPayPasswordSetView) mViewDelegate).clearInput();
        }
    }

}
