/*
 * Gathers what a parent-card screen shows: the account, the linked parent's avatar and a download
 * link for the parent app. Three independent requests each have their own disposable, used as an
 * in-flight flag and cleared by their callbacks. All run on the IO scheduler and deliver results
 * on the main thread. An account loaded with the card turned on triggers the avatar request. The
 * download URL is kept in a field that getDownloadUrl serves, falling back to the gateway URL.
 * dispose cancels whichever requests are still pending.
 */
package com.zero.xbzx.module.money.databinder;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.zero.xbzx.api.app.AppServiceApi;
import com.zero.xbzx.api.chat.model.entities.SysUser;
import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.api.pay.model.AccountInfo;
import com.zero.xbzx.api.user.UserInfoApi;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.money.delegate.ParentCardView;
import com.zero.xbzx.module.money.share.ShareDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * 获取学生亲属卡信息
 */
public class StudentParentCardDataBinder implements DataBinder {

    private Disposable accountDisposable;
    private Disposable avatarDisposable;
    private Disposable downloadDisposable;
    private String downloadUrl;// 下载地址
    /**
     * The gateway URL is captured once, when the class is initialised.
     */
    private static final String defaultDownloadUrl = AppConfig.getGatewayUrl();


    public StudentParentCardDataBinder() {
    }

    public void loadParentCard(ParentCardView parentCardView) {
        if (accountDisposable == null) {
            accountDisposable = RetrofitHelper.create(PayApi.class).queryAccount()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onParentCardLoaded(parentCardView, resultResponse),
                            throwable -> onParentCardError(throwable));
        }
    }

    private void onParentCardLoaded(ParentCardView parentCardView, ResultResponse<AccountInfo> resultResponse) throws Exception {
        if (resultResponse.getResult() != null) {
            // Any nonzero flag counts as an open card; with 0 no avatar is requested.
            if (resultResponse.getResult().getIsOpenParentCard() != 0) {
                loadParentAvatar(resultResponse.getResult().getParentUserName(), parentCardView);
            }
        }
        // The view gets the result even when it is null, and it is updated without waiting for the
        // avatar request.
        parentCardView.showParentCard(resultResponse.getResult());
        accountDisposable = null;
        Logger.debug("StudentParentCardDataBinder", "获取学生亲属卡信息成功==");
    }

    private void onParentCardError(Throwable throwable) throws Exception {
        accountDisposable = null;
        Logger.debugObjects("StudentParentCardDataBinder", "获取学生亲属卡信息失败==", throwable.getMessage());
    }


    /**
     * 获取家长端下载地址
     */

    public void loadDownloadUrl(final ParentCardView parentCardView, ShareDialog.ShareListener listener) {
        if (downloadDisposable == null) {
            downloadDisposable = RetrofitHelper.create(AppServiceApi.class)
                    .getParentAppDownloadUrl()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onDownloadUrlLoaded(parentCardView, listener, resultResponse),
                            throwable -> onDownloadUrlError(throwable));

        }
    }

    private void onDownloadUrlLoaded(ParentCardView parentCardView, ShareDialog.ShareListener listener, ResultResponse<String> resultResponse) throws Exception {
        // The URL is stored even when empty, so getDownloadUrl falls back to the default until a
        // non-empty URL arrives.
        downloadUrl = resultResponse.getResult();
        // The share dialog opens only for a non-empty URL and a non-null view; otherwise the
        // callback ends without any visible effect.
        if (!TextUtils.isEmpty(downloadUrl)) {
            if (parentCardView != null) {
                parentCardView.showShareDialog(listener);
            }
        }
        downloadDisposable = null;
        Logger.debugObjects("StudentParentCardDataBinder", "获取家长端下载地址成功==", resultResponse.getResult());
    }

    private void onDownloadUrlError(Throwable throwable) throws Exception {
        downloadDisposable = null;
        Logger.debugObjects("StudentParentCardDataBinder", "获取家长端下载地址失败==", throwable.getMessage());
    }

    /**
     * 获取亲属卡用户头像
     */
    public void loadParentAvatar(String userName, ParentCardView parentCardView) {
        // While an avatar request is pending, further calls are ignored, including calls from
        // account reloads.
        if (avatarDisposable == null) {
            avatarDisposable = RetrofitHelper.create(UserInfoApi.class).queryUserInfo(userName)
                    .subscribeOn(Schedulers.io())
                    .map(StudentParentCardDataBinder::parseAvatar)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(avatar -> showAvatar(parentCardView, avatar),
                            throwable -> onAvatarError(throwable));
        }
    }

    private static String parseAvatar(ResultResponse<JsonObject> resultResponse) throws Exception {
        JsonObject jsonObject = resultResponse.getResult();
        // If the sysUser key is missing, getJSONObject throws, and the stream ends in
        // onAvatarError.
        JSONObject json = new JSONObject(jsonObject.toString());
        SysUser sysUser = GsonCreator.getGson().fromJson(json.getJSONObject("sysUser").toString(), SysUser.class);
        // An absent user or avatar maps to an empty string rather than null.
        return sysUser == null || sysUser.getAvatar() == null ? "" : sysUser.getAvatar();
    }

    private void showAvatar(ParentCardView parentCardView, String avatar) throws Exception {
        if (parentCardView != null) {
            parentCardView.loadAvatar(avatar);
            avatarDisposable = null;
        }
    }

    private void onAvatarError(Throwable throwable) throws Exception {
        // The error is dropped without logging, and the view's avatar stays unchanged.
        avatarDisposable = null;
    }

    public String getDownloadUrl() {
        // For example, before loadDownloadUrl succeeds, or after it has returned "", this yields
        // the gateway URL.
        return TextUtils.isEmpty(downloadUrl) ? defaultDownloadUrl : downloadUrl;
    }

    /**
     * Each disposed field is set back to null so that the matching load method can start a new
     * request later.
     */
    public void dispose() {
        if (accountDisposable != null) {
            accountDisposable.dispose();
            accountDisposable = null;
        }
        if (downloadDisposable != null) {
            downloadDisposable.dispose();
            downloadDisposable = null;
        }
        if (avatarDisposable != null) {
            avatarDisposable.dispose();
            avatarDisposable = null;
        }
    }
}
