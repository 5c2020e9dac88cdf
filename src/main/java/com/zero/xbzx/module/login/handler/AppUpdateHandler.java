/*
 * Checks the server for a newer app build when an "app_update_event" arrives, then walks the user
 * through download and install. onEvent decides whether an up-to-date result should be announced,
 * and checkVersion sends the app type and current version code. showUpdateDialog then either
 * offers to install an APK already in the external cache directory or asks to download one. The
 * download URL and the download manager id are kept in fields because the dialog button handlers
 * run later and read them, and the subscription field blocks overlapping checks until the response
 * or error clears it.
 */
package com.zero.xbzx.module.login.handler;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.zero.xbzx.api.app.AppServiceApi;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.exception.ApiException;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.common.util.ApkDownloader;
import com.zero.xbzx.common.util.ApkVerifier;
import com.zero.xbzx.module.login.model.VersionInfo;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.ui.MaterialDialog;
import com.zero.xbzx.ui.UIToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class AppUpdateHandler extends EventSubscriber {

    /**
     * Non-null while a version check is pending, so further events are dropped until a callback
     * clears it.
     */
    private Disposable subscription;

    /**
     * 0 means no download has been queued through this handler; any other value is cancelled
     * before a new download starts.
     */
    private long downloadId = 0;

    private String downloadUrl;

    @Override
    public String getTag() {
        return "app_update_event";
    }

    @Override
    public void onEvent(Event event) {
        if (event == null) {
            return;
        }

        Object[] args = event.getArgs();
        // Only a first argument equal to Boolean true makes a manual check that reports "already
        // latest"; null args give a silent check.
        if (args != null && (Boolean) args[0]) {
            checkVersion(true);
        } else {
            checkVersion(false);
        }
    }

    /*****************************
     * 检查版本
     */
    private void checkVersion(boolean showTip) {
        if (subscription == null) {
            subscription = RetrofitHelper.create(AppServiceApi.class).checkVersion(
                    AppConfig.isStudentApp() ? 2 : 1, AppConfig.getVersionCode())
                    .subscribeOn(Schedulers.io())
                    .flatMap(result -> ResultUtils.processorResult(result))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        onVersionResponse(showTip, result);
                    }, error -> {
                        onVersionError( error);
                    });
        }
    }

    private void onVersionResponse(final boolean showTip, ResultResponse result) throws Exception {
        // The dialog is shown before the guard is released.
        showUpdateDialog((VersionInfo) result.getResult(), showTip);
        subscription = null;
    }

    private void onVersionError( Throwable error) throws Exception {
        // An ApiException is taken to mean there is no newer version, and the toast appears
        // whether or not showTip was set. Other errors are only logged.
        if (error instanceof ApiException) {
            // 已经是最新版本
            UIToast.show("已经是最新版本！");
        }
        Logger.debug("Update", "error=" + error.getMessage());
        subscription = null;
    }

    /****************************************************
     * 显示更新对话框
     *
     * @param versionInfo
     * @param showTip
     */
    private void showUpdateDialog(VersionInfo versionInfo, final boolean showTip) {
        final Activity context = ActivityStack.getInstance().getTopActivity();
        // Without a foreground activity there is nothing to attach a dialog to, so the result is
        // dropped.
        if (context == null) {
            return;
        }

        // Only isNeed 2 counts as an update; any other value leads to the up-to-date branch.
        if (versionInfo.getIsNeed() == 2) {
            // 需要升级
            final int isForce = versionInfo.getIsForce();
            // Kept in the field because startDownload reads it after the user taps confirm.
            this.downloadUrl = versionInfo.getDownloadUrl();
            if (TextUtils.isEmpty(downloadUrl)) {
                return;
            }
            // The file name is the URL's last path segment, e.g. a URL ending in "/apk/app-2.apk"
            // gives "app-2.apk" in the external cache directory. A URL with no slash gives
            // lastIndexOf -1, so the whole URL is used.
            String filename = this.downloadUrl.substring(this.downloadUrl.lastIndexOf("/") + 1);
            String filepath = context.getExternalCacheDir() + "/" + filename;
            File file = new File(filepath);
            boolean apkValid = ApkVerifier.isValidApk(context, filepath);
            // Only a file that exists and also passes ApkVerifier skips the download prompt; a
            // partial or corrupt file leads to a fresh download.
            if (file.exists() && apkValid) {
                // 下载完成的apk，还没安装
                showInstallDialog(context, filepath);
            } else {
                // 未下载或安装包无效
                final MaterialDialog dialog = new MaterialDialog(context);
                dialog.setTitle("版本更新");
                dialog.setMessage(versionInfo.getVersionExplain());
                dialog.setPositiveButton("确定", (v) -> startDownload(dialog, context, v));

                dialog.setNegativeButton("取消", (v) -> onForcedUpdateCancel(isForce, dialog, v));
                // Back and outside taps cannot close this dialog, so the user must pick a button,
                // and that is what lets a forced update close the app on cancel.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } else {
            if (showTip) {
                final MaterialDialog dialog = new MaterialDialog(context);
                dialog.setMessage("当前已是最新版本");
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                dialog.setPositiveButton("好的", (v) -> dismissDialog(dialog, v));

                dialog.show();
            }
        }
    }


    /**************************************
     * 关闭对话框
     *
     * @param dialog
     * @param v
     */
    private static void dismissDialog(MaterialDialog dialog, View v) {
        dialog.dismiss();
    }

    /****************************************
     * 强制升级
     *
     * @param isForce 强制标志
     * @param dialog
     * @param v
     */
    private static void onForcedUpdateCancel(int isForce, MaterialDialog dialog,
                                             View v) {
        // isForce 2 marks a forced update, where declining closes every activity in the stack; any
        // other value just closes the dialog.
        if (isForce == 2) {
            // 强制更新，退出应用
            ActivityStack.getInstance().finishAll();
        }
        dialog.dismiss();
    }

    /****************************************
     * 开始下载
     */
    private void startDownload(MaterialDialog dialog, Activity ac, View v) {
        dialog.dismiss();
        // Cancelling the earlier download keeps at most one download queued by this handler.
        if (downloadId != 0) {
            ApkDownloader.cancelDownload(ac, downloadId);
        }
        downloadId = ApkDownloader.enqueueDownload(ac, downloadUrl,
                "示例应用", "下载完成后，点击安装");
        // The id is also saved in LoginPrefs, where it outlives this handler instance.
        LoginPrefs.setUpdateDownloadId(downloadId);
        UIToast.show("请在通知栏中查看下载进度");
    }

    /******************************************
     * 安装下载的apk
     *
     * @param context
     * @param filepath 文件路径
     */
    private void showInstallDialog(final Activity context,
                                   final String filepath) {
        MaterialDialog dialog = new MaterialDialog(context);
        dialog.setTitle("版本更新");
        dialog.setMessage("新版本下载完成，是否立即安装？");
        dialog.setPositiveButton("安装", (v) -> installApk(context, filepath, dialog, v));

        dialog.setNegativeButton("取消", (v) -> dismissOnClick(dialog, v));
        dialog.show();
    }

    /******************************************
     * 安装apk
     *
     * @param context
     * @param filePath
     */
    private static void installApk(final Activity context,
                                   final String filePath, MaterialDialog dialog, View v) {
        // The file is verified again at tap time, since it may have changed after the dialog
        // appeared. The dialog is dismissed only when verification fails or installApk returns
        // false, and stays open otherwise.
        if (!ApkVerifier.isValidApk(context, filePath)
                || !ApkDownloader.installApk(context, new File(filePath))) {
            dialog.dismiss();
        }
    }

    private static void dismissOnClick(MaterialDialog dialog, View v) {
        dialog.dismiss();
    }
}
