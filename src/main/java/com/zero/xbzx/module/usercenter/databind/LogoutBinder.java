/*
 * Logs the user out on the server and, on success, clears local state and returns to the login
 * screen. logout sends the request only when none is in flight. onLogoutSuccess clears the push
 * alias and LoginPrefs, posts "login_state_change" false, finishes every activity and starts
 * LoginActivity. onLogoutError only shows a toast and leaves local state as it was.
 */
package com.zero.xbzx.module.usercenter.databind;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.user.UserAuthApi;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.login.presenter.LoginActivity;
import com.zero.xbzx.module.usercenter.presenter.SettingActivity;
import com.zero.xbzx.ui.UIToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LogoutBinder implements DataBinder {

    private Disposable logoutSubscription;

    public void logout(SettingActivity activity) {
        if (logoutSubscription == null) {
            // There is no processorResult step here, so any response the API delivers counts as
            // success; only a stream error reaches onLogoutError.
            logoutSubscription = RetrofitHelper.create(UserAuthApi.class)
                    .logout()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> onLogoutSuccess(activity, o),
                            e -> onLogoutError(e));
        }
    }

    private void onLogoutSuccess(SettingActivity activity, Object o) throws Exception {
        UIToast.show("退出登录成功");
        //删除极光别名
        JPushInterface.deleteAlias(AppInstance.getInstance().getContext(), 666);
        //清空所有数据
        LoginPrefs.clearAll();
        //更新订阅者
        EventBus.getInstance().post(
                new Event("login_state_change", false));
        //关闭所有activity
        ActivityStack.getInstance().finishAll();
        // The event is recorded after every activity has been told to finish, so it does not
        // depend on any screen still being open.
        EventLogger.recordEvent("loginevent");
        //跳转到登录界面
        Intent intent = new Intent(activity, LoginActivity.class);
        // The passed activity was already asked to finish by finishAll above; it serves only as
        // the context, with FLAG_ACTIVITY_NEW_TASK set on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_user_action", false);
        activity.startActivity(intent);
        // Cleared last, after the whole teardown has run.
        logoutSubscription = null;
    }

    private void onLogoutError(Throwable e) throws Exception {
        UIToast.show("退出登录失败，请稍后再试！");
        logoutSubscription = null;
    }

}
