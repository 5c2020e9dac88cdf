/*
 * Fetches the signed-in user's profile from the server, saves the avatar, username and nickname
 * locally, shows the profile through the view delegate and broadcasts it on the event bus. The
 * subscription field doubles as a busy flag. loadUserInfo starts a request only when none is
 * pending, and both result handlers clear the field so the next call can fetch again.
 */
package com.zero.xbzx.parent.module.mycenter.a;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zero.xbzx.api.user.UserInfoApi;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.login.model.UserInfo;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.parent.module.mycenter.b.UserInfoViewDelegate;

import org.json.JSONObject;

/**
 * 我的界面-加载用户信息
 */
public class UserInfoDataBinder implements DataBinder {
    private UserInfo userInfo;
    /**
     * Non-null only while a request is in flight or until cancelRequest runs.
     */
    private Disposable subscription;

    public void loadUserInfo(final UserInfoViewDelegate viewDelegate) {
        if (subscription == null) {
            // Network work runs on the io scheduler and results arrive on the main thread, so the
            // handlers can touch views. processorResult unwraps the server response before it
            // reaches handleUserInfo.
            subscription = RetrofitHelper
                    .create(UserInfoApi.class)
                    .queryUserInfoSimple()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> handleUserInfo(viewDelegate, result),
                            this::handleUserInfoError);
        }
    }

    private void handleUserInfo(UserInfoViewDelegate viewDelegate, ResultResponse result) throws Exception {
        JsonObject userObj  = (JsonObject) result.getResult();
        Logger.debug("userInfo", "userObj:" + userObj.toString());

        // The Gson JsonObject is reparsed with org.json to read the nested sysUser object, which
        // Gson then maps to UserInfo.
        JSONObject jsonObjectSysUser=new JSONObject(userObj.toString()).optJSONObject("sysUser");
        // Without sysUser, userInfo keeps whatever a previous load set.
        if(jsonObjectSysUser!=null) {
            userInfo = new Gson().fromJson(jsonObjectSysUser.toString(),UserInfo.class);
            // 存储用户信息到本地
            LoginPrefs.setUserAvatar(userInfo.getAvatar());
            LoginPrefs.setUserName(userInfo.getUsername());
            LoginPrefs.setUserNickname(userInfo.getNickname());
        }
        viewDelegate.showUserInfo(userInfo);
        // 发送修改了用户信息的消息
        EventBus.getInstance().post(new Event("user_new_info", userInfo));
        subscription = null;
    }

    private void handleUserInfoError(Throwable e) throws Exception {
        Logger.debug("userInfo", "load userInfo failed:" + e);
        // Clearing the field here lets a later call retry after a failure.
        subscription = null;
    }

    public void cancelRequest() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
