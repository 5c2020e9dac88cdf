/*
 * Host for the login and registration fragments. The "key_user_action" extra picks
 * RegisterFragment when true and LoginFragment otherwise. The chosen fragment is reused by tag or
 * instantiated into the content container, and the first-run flag in LoginPrefs is cleared. It
 * also implements the Tencent listener so activity results from a QQ login can be fed back into
 * the Tencent SDK.
 */
package com.zero.xbzx.module.login.presenter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zero.xbzx.R;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.module.login.prefs.LoginPrefs;

public class LoginActivity extends BaseActivity implements IUiListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);

        boolean isRegister = getIntent().getBooleanExtra(
                "key_user_action", false);
        showFragment(getSupportFragmentManager(), isRegister);

        // Written on every onCreate, so reaching this screen once is enough to end the first-run
        // state.
        LoginPrefs.setFirstRun(false);
    }

    @Override
    protected void showImmersive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setImmerseDrawable(getDrawable(R.drawable.common_gradient_status_white), true);
        } else {
            setImmerseDrawable(getDrawable(R.drawable.common_gradient_status_gray), true);
        }
    }

    private void showFragment(FragmentManager fm, boolean isRegister) {
        String tag;
        if (isRegister) {
            tag = RegisterFragment.class.getName();
        } else {
            tag = LoginFragment.class.getName();
        }
        // Reusing by tag avoids a second copy after the manager restores fragments on recreation;
        // otherwise a new one is built from the class name with no arguments.
        Fragment f = fm.findFragmentByTag(tag);
        if (f == null) {
            f = Fragment.instantiate(LoginActivity.this, tag);
        }

        FragmentTransaction ft = fm.beginTransaction();
        if (f.isAdded()) {
            ft.show(f);
        } else {
            ft.add(R.id.login_layout_content, f, tag);
            ft.show(f);
        }
        ft.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the QQ login screen arrive here and go to the Tencent SDK with this
        // activity as listener, whose callbacks only log or do nothing; super then passes the
        // result on as usual.
        Logger.debug("Tencent", "onActivityResultpp=" + data);
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onComplete(Object response) {
        Logger.debug("Tencent", "onActivityResultppdd=");
    }

    @Override
    public void onError(UiError uiError) {

    }

}
