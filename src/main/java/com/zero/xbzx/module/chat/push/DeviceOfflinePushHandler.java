/*
 * Forces a logout when a type "999" push arrives while the user is logged in. onPush schedules
 * showOfflineDialog 500 ms later on the app handler. That method first clears the local session,
 * then either shows a toast and goes straight to login when no activity is on top, or shows a
 * non-cancelable dialog whose confirm button leads to login. returnToLogin closes every tracked
 * activity before starting LoginActivity.
 */
package com.zero.xbzx.module.chat.push;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.push.core.PushHandler;
import com.zero.xbzx.common.push.core.model.PushEnvelope;
import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.login.presenter.LoginActivity;
import com.zero.xbzx.ui.UIToast;

public class DeviceOfflinePushHandler extends PushHandler {
    @Override
    public String[] getTopics() {
        return new String[]{"com.zerone.xbzx.push_message"};
    }

    @Override
    public boolean accepts(String type) {
        return "999".equals(type);
    }

    @Override
    public void onPush(String action, String topic, PushEnvelope envelope) {
        Logger.debugObjects("PushHandler", action, "\n", topic, envelope.toString());

        //本地退出登录
        Logger.debug("PushHandler", "===设备下线推送，本地开始退出登录====");
        // The payload is never read; only the login state decides whether anything happens.
        if(LoginPrefs.isLoggedIn()){
            AppInstance.getInstance().getHandler().postDelayed(this::showOfflineDialog,500);
        }
    }

    private void showOfflineDialog() {
        // The session is cleared before either UI branch, so the user is logged out even when no
        // dialog can be shown.
        clearLocalSession();//先清空本地流程

        Activity topActivity = ActivityStack.getInstance().getTopActivity();

        if (topActivity == null) {
            UIToast.show("您的账号已在其他设备登录，您已被迫下线");
            returnToLogin();
            return;
        }

        Dialog dialog = new Dialog(topActivity,R.style.custom_dialog2);
        View view = LayoutInflater.from(topActivity).inflate(R.layout.dialog_device_off_line, null, false);
        view.findViewById(R.id.tv_sure).setOnClickListener(v -> onDialogConfirm(dialog, v));
        dialog.setContentView(view);
        // Back presses and outside touches cannot close the dialog, which leaves the confirm
        // button as the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    private void onDialogConfirm(Dialog dialog, @SuppressWarnings("unused") View view) {
        dialog.dismiss();
        returnToLogin();
    }

    private void clearLocalSession() {
        JPushInterface.deleteAlias(AppInstance.getInstance().getContext(), 666);
        LoginPrefs.clearAll();
        // Posting false on "login_state_change" lets subscribers react to the logout after the
        // prefs are already wiped.
        EventBus.getInstance().post(new Event("login_state_change", false));
    }

    private void returnToLogin() {
        // All activities are finished first, so LoginActivity starts from the application context
        // and therefore needs FLAG_ACTIVITY_NEW_TASK.
        ActivityStack.getInstance().finishAll();
        EventLogger.recordEvent("loginevent");
        Intent intent = new Intent(AppInstance.getInstance().getContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_user_action", false);
        AppInstance.getInstance().getContext().startActivity(intent);
    }


}
