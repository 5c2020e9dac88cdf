/*
 * Hosts the pay-password setup flow in one container: onCreate inflates the layout and then shows
 * the phone-check fragment, reusing the instance already registered under its class-name tag so
 * that a recreated activity does not add a second copy.
 */
package com.zero.xbzx.module.money.presenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;

/**
 * Description: 设置支付密码
 */

public class SetPayPasswordActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_password_set);
        showPayPasswordFragment(getSupportFragmentManager());
    }

    private void showPayPasswordFragment(FragmentManager fragmentManager) {
        String tag = RPPCheckPhoneFragment.class.getName();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if(fragment == null) {
            // Fragment.instantiate builds the fragment by reflection from the tag, so the tag must
            // stay the fragment's fully qualified class name.
            fragment = Fragment.instantiate(this, tag);
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // An already added fragment only needs show; a new one is added to the container under the
        // same tag so the next lookup finds it.
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(R.id.fl_reset_pay_password_container, fragment, tag);
            ft.show(fragment);
        }
        ft.commit();
    }
}
