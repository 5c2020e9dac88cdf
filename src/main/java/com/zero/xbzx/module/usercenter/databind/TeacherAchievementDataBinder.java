/*
 * Loads a teacher's achievement data and passes it to the fragment as a Gson JsonObject on the
 * main thread. The Disposable field blocks repeat calls while a request is pending, and each
 * callback clears it so the next call can start a new request.
 */
package com.zero.xbzx.module.usercenter.databind;

import com.google.gson.JsonObject;
import com.zero.xbzx.api.user.UserInfoApi;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.module.usercenter.view.ShareAchievementFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class TeacherAchievementDataBinder implements DataBinder {
    private Disposable achievementDisposable;

    public void loadAchievement(ShareAchievementFragment shareAchievementFragment) {
        // Calls made while a request is pending are ignored.
        if (achievementDisposable == null){
            achievementDisposable = RetrofitHelper.create(UserInfoApi.class)
                    .teacherAchievement()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onAchievementLoaded(shareAchievementFragment,resultResponse),
                            throwable -> onAchievementError(throwable));
        }

    }

    private void onAchievementLoaded(ShareAchievementFragment shareAchievementFragment,ResultResponse resultResponse) throws Exception {
        achievementDisposable = null;
        Logger.debug("ShareAchieve", "getUserInfo result=" + resultResponse);
        // There is no processorResult step in this chain, so the raw response result must be a
        // JsonObject for this cast to succeed.
        JsonObject jsonObject = (JsonObject) resultResponse.getResult();
        shareAchievementFragment.showAchievement(jsonObject);

    }

    /**
     * Failures are only logged; the fragment is not told, and clearing the handle allows a retry.
     */
    private void onAchievementError(Throwable throwable) throws Exception {
        Logger.error("ShareAchieve", "error msg:" + throwable.getMessage());
        achievementDisposable = null;
    }
}
