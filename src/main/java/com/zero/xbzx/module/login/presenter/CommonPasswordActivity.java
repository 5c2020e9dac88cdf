/*
 * Hosts the set-or-reset password flow. It reads two values from the launching Intent: whether to
 * start at code entry, and which phone number to use. It keeps that number in a static field and
 * places the chosen step fragment into the layout container.
 */
package com.zero.xbzx.module.login.presenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;

//设置或者修改密码界面
public class CommonPasswordActivity extends BaseActivity{

    /**
     * Static, so it is shared across instances and outlives the activity; each onCreate overwrites
     * it, with null when the Intent carries no phone extra.
     */
    public static String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        // LoginFragment sends true for a code-mode login and false from its forgot-password link;
        // a missing extra counts as false.
        boolean isRegister = getIntent().getBooleanExtra(
                "key_user_action_code", false);
        phoneNumber = getIntent().getStringExtra("key_phone_number");
        showFragment(getSupportFragmentManager(), isRegister, phoneNumber);
    }

    private void showFragment(FragmentManager fm, boolean isResetPassword, String phone){
        String tag;
        if (isResetPassword){
            tag = RPInputCodeFragment.class.getName();
            RPInputCodeFragment.newInstance(phone, 3);
        } else {
            tag = RPInputPhoneFragment.class.getName();
        }
        // The tag is the fragment's class name, so a fragment the manager already restored is
        // reused rather than added twice; otherwise one is built from that name with no arguments.
        Fragment f = fm.findFragmentByTag(tag);
        if (f == null){
            f = Fragment.instantiate(CommonPasswordActivity.this, tag);
        }

        FragmentTransaction ft = fm.beginTransaction();
        if (f.isAdded()) {
            ft.show(f);
        } else {
            ft.add(R.id.layout_reset_password, f, tag);
            ft.show(f);
        }
        ft.commit();
    }

}
