/*
 * Collects the phone number for password retrieval. Back finishes the top activity, and the clear
 * icon empties the number field. Next opens RPInputCodeFragment with flow type 1, so the code
 * screen validates the code instead of registering. That screen replaces this one inside
 * layout_reset_password and goes onto the back stack, so its back icon can pop back here.
 */
package com.zero.xbzx.module.login.presenter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.login.account.AccountAuthBinder;
import com.zero.xbzx.module.login.view.RetrievePasswordPhoneView;

public class RPInputPhoneFragment extends BaseFragment {

    @Override
    public DataBinder createDataBinder() {
        return newPresenter();
    }

    public AccountAuthBinder newPresenter() {
        return new AccountAuthBinder();
    }

    @Override
    protected Class<RetrievePasswordPhoneView> getViewDelegateClass() {
        return RetrievePasswordPhoneView.class;
    }

    @Override
    protected void bindEventListener() {
        ((RetrievePasswordPhoneView) viewDelegate).setClickListeners(view -> handleClick(view),
                new int[]{R.id.iv_navigate_icon, R.id.tv_retrieve_password_next,
                R.id.iv_clear_phone_number});
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((RetrievePasswordPhoneView) viewDelegate).initView();
    }

    private void handleClick(View view) {
        final int id = view.getId();
        if (id == R.id.iv_navigate_icon) {
            ActivityStack.getInstance().getTopActivity().finish();
        } else if (id == R.id.tv_retrieve_password_next) {
            final FragmentManager fragmentManager = getFragmentManager();
            // The number from the view is passed on without any check here.
            RPInputCodeFragment fragment = RPInputCodeFragment.newInstance(((RetrievePasswordPhoneView) viewDelegate)
                    .getPhoneNumber(), 1);
            // With no fragment manager the click does nothing.
            if (fragmentManager != null) {
                fragmentManager.beginTransaction()
                        .replace(R.id.layout_reset_password, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        } else if (id == R.id.iv_clear_phone_number) {
            ((RetrievePasswordPhoneView) viewDelegate).clearPhone();
        }
    }
}
