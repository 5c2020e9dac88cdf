/*
 * Submits a refund appeal, uploading the appeal's images first. pickAttachments shows a progress
 * bar and uploads the image files held by the ApplyRefundActivity's image adapter. On success it
 * passes the resulting URLs back to that activity's doSubmit together with this presenter.
 * applyRefund sends the appeal on an io thread and handles the result on the main thread, where
 * success closes the activity. One disposable field tracks the pending submission and is cleared
 * when it finishes or is cancelled.
 */
package com.zero.xbzx.module.refund.binder;

import android.app.Activity;
import android.widget.Toast;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.refunk.AoStudentAppeal;
import com.zero.xbzx.api.refunk.RefundApi;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.common.upload.QiniuUploader;
import com.zero.xbzx.module.refund.appeal.ApplyRefundActivity;
import com.zero.xbzx.ui.UIToast;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * RefundApplyPresenter描述:申请退款的业务操作
 */
public class RefundApplyPresenter implements DataBinder {

    private Disposable disposable;

    public void applyRefund(final Activity activity, AoStudentAppeal appeal) {

        // Any pending submission is disposed first, so its callbacks can no longer run and only
        // this call's result is handled.
        cancelRequest();

        if (disposable == null) {
            // The request runs on an io thread, and both callbacks run on the main thread, so they
            // may show toasts and finish the activity.
            disposable = RetrofitHelper.create(RefundApi.class).askRefund(appeal)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> onRefundApplied(activity,response), e -> onRefundApplyFailed(e));
        }
    }

    private void onRefundApplied(final Activity activity,ResultResponse response) throws Exception {
        Toast.makeText(AppInstance.getInstance().getContext(), "申请退款成功！", Toast.LENGTH_LONG).show();
        Logger.debug("Constraints", "申请退款成功==" + response.getResult());
        // The field is cleared to mark that nothing is pending before the screen closes.
        disposable = null;
        activity.finish();
    }

    private void onRefundApplyFailed(Throwable e) throws Exception {
        disposable = null;
        UIToast.show("申请退款失败！");
        Logger.debugObjects("Constraints", "评价失败==", e.getMessage());
    }

    public void pickAttachments(final Activity activity,final  ApplyRefundActivity refundActivity, final String feedback, final int type) {

        // 开启进度条
        refundActivity.setProgressVisible(true);

        QiniuUploader.getInstance().uploadFiles(refundActivity.imageAdapter.getImageFiles(), new QiniuUploader.BatchUploadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> list) {
                // 上传成功
                final String[] picUrlArray = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    picUrlArray[i] = list.get(i);
                }

                // The progress bar stays visible until doSubmit returns and is hidden right after
                // it.
                refundActivity.doSubmit(activity,RefundApplyPresenter.this,feedback, type, picUrlArray);

                // 关闭进度条
                refundActivity.setProgressVisible( false);
            }

            // An upload failure hides the progress bar and tells the user; nothing is submitted.
            @Override
            public void onError(Throwable e) {
                // 上传失败
                UIToast.show("图片上传失败！");
                Logger.debugObjects("Constraints", "图片上传失败==", e.getMessage());

                // 关闭进度条
                refundActivity.setProgressVisible( false);
            }
        });
    }

    /**
     * Does nothing when no request is pending. Otherwise it disposes the request so neither
     * callback runs, then clears the field so a later applyRefund starts fresh.
     */
    public void cancelRequest() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
