/*
 * Settings screen whose view is AppSettingsFragment. onCreate lets the view set itself up, and
 * bindEventListener sends clicks on five ids to onClick. onClick finishes the screen, opens the
 * reset-password or contact activity, or builds a logout confirmation. Confirming the logout
 * dismisses the dialog and passes this activity to LogoutBinder.logout.
 */
package com.zero.xbzx.module.usercenter.presenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.usercenter.databind.LogoutBinder;
import com.zero.xbzx.module.usercenter.view.AppSettingsFragment;
import com.zero.xbzx.ui.CommonAlertDialog;

public class SettingActivity extends BaseActivity {
    @Override
    public DataBinder getDataBinder() {
        return createDataBinder();
    }

    public LogoutBinder createDataBinder() {
        return new LogoutBinder();
    }

    @Override
    protected Class<AppSettingsFragment> getViewDelegateClass() {
        return AppSettingsFragment.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppSettingsFragment) mViewDelegate).setupView();
    }

    @Override
    protected void bindEventListener() {
        ((AppSettingsFragment) mViewDelegate).setClickListeners(this::onClick, new int[]{R.id.iv_navigate_icon,
                R.id.rl_reset_password, R.id.rl_chat_setting, R.id.rl_connect_us, R.id.logout_my_account});
    }

    private void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_navigate_icon) {
            // rl_setting_phone is not among the ids given to setClickListeners, so this listener
            // never reports it. The branch only matters if that id is added to the list.
            finish();
        } else if (id == R.id.rl_setting_phone) {
            // nothing to do
        } else if (id == R.id.rl_reset_password) {
            startActivity(new Intent(this, ResetPasswordActivity.class));
        } else if (id == R.id.rl_chat_setting) {
            // nothing to do
        } else if (id == R.id.rl_connect_us) {
            startActivity(new Intent(this, ClientServiceActivity.class));
        } else if (id == R.id.logout_my_account) {
            //退出登录 埋点
            EventLogger.recordEvent("logoutevent");
            CommonAlertDialog alertDialog = new CommonAlertDialog(this, -1);
            alertDialog.setTile(-1);
            alertDialog.setMessage("您确定退出登录吗？");
            alertDialog.setCancel(R.string.action_cancel);
            alertDialog.setConfirm("退出登录");
            // The Dialog is fetched once, so the cancel and confirm callbacks both dismiss the
            // same instance.
            Dialog dialog = alertDialog.getDialog();
            alertDialog.setOnCancelListener(view -> dismissDialog(dialog, view));
            alertDialog.setOnOKListener(view -> {
                onLogoutConfirm(dialog, view);
            });
        }
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * The dialog is dismissed before logout runs, so it is closed whatever logout then does with
     * this activity.
     */
    private void onLogoutConfirm(Dialog dialog, View view) {
        dialog.dismiss();
        ((LogoutBinder) mBinder).logout(this);
    }
}
