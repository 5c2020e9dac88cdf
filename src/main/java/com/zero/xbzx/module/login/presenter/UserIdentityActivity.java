/*
 * Kept only as a redirect. onCreate sets its layout, starts SettingGradeActivity and finishes, so
 * this screen never stays open. The fragment helper and the back override below are not reached
 * from onCreate.
 */
package com.zero.xbzx.module.login.presenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.module.login.presenter.student.SettingGradeActivity;

/**
 * 年级
 */
@Deprecated
public class UserIdentityActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_identity);

        // The grade screen it used to host is an Activity now (Fragment.instantiate would throw): hand over to it.
        startActivity(new android.content.Intent(this, SettingGradeActivity.class));
        // Finishing right after the start keeps this activity off the stack, so back from the
        // grade screen does not land here.
        finish();
    }

    private void showSettingGradeFragment(FragmentManager fragmentManager) {
        final String tag = SettingGradeActivity.class.getName();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = Fragment.instantiate(this, tag);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.edit_user_info_content, fragment, tag);
            transaction.show(fragment);
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
