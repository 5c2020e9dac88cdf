/*
 * Fetches a student's statistics for a share card and requests a share code, showing the server's
 * message in a dialog when the code request succeeds. Each request has its own Disposable that
 * blocks duplicate calls while it is pending and is cleared by its success or error callback.
 * dispose() cancels whichever requests are still pending. Requests run on the io scheduler and
 * callbacks run on the main thread, where the fragment and the dialog are touched.
 */
package com.zero.xbzx.module.usercenter.databind;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.api.user.UserInfoApi;
import com.zero.xbzx.api.user.model.StudentStatistical;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.usercenter.view.ShareCardFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ShareAchieveDataBinder implements DataBinder {
    private Disposable studentClockDisposable;
    private Disposable shareCodeDisposable;

    public void loadStatistical(ShareCardFragment shareCardFragment) {
        // Calls made while a statistics request is pending are ignored.
        if (studentClockDisposable == null){
            studentClockDisposable = RetrofitHelper.create(UserInfoApi.class)
                    .studentClock()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onStatisticalLoaded(shareCardFragment,resultResponse), throwable -> onStatisticalError(throwable));
        }
    }

    private void onStatisticalLoaded(ShareCardFragment shareCardFragment,ResultResponse studentStatResultResponse) throws Exception {
        studentClockDisposable = null;
        Logger.debug("ShareAchieve", "getUserInfo result=" + studentStatResultResponse);
        // This chain has no ResultUtils.processorResult step, so the raw response arrives here,
        // and its result must be a StudentStatistical for the cast to succeed.
        StudentStatistical studentStatistical = (StudentStatistical) studentStatResultResponse.getResult();
        shareCardFragment.showStatistics(studentStatistical);

    }

    private void onStatisticalError(Throwable throwable) throws Exception {
        Logger.error("ShareAchieve", "error msg:" + throwable.getMessage());
        studentClockDisposable = null;
    }

    public void loadShareCode(Context context) {
        if (shareCodeDisposable == null) {
            shareCodeDisposable = RetrofitHelper.create(PayApi.class)
                    .shareGetCode()
                        .subscribeOn(Schedulers.io())
                        .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onShareCodeLoaded(context,resultResponse),throwable -> onShareCodeError(throwable));
        }

    }

    private void onShareCodeLoaded(final Context context,ResultResponse applyInfoResultResponse) throws Exception {
        // The dialog appears only when the response code is 200, using the server message as its
        // body and 分享成功 as its title; the handle is cleared whatever the code.
        if (applyInfoResultResponse.getCode().code() == 200) {
            showMessageDialog(context,applyInfoResultResponse.getMessage(),"分享成功");
        }
        shareCodeDisposable = null;

    }

    private void onShareCodeError(Throwable throwable) throws Exception {
        Logger.error("ShareAchieve", "share code error msg:" + throwable.getMessage());
        shareCodeDisposable = null;
    }

    /**
     * cancleMsg becomes the body text and rightMsg the title. The cancel button and divider are
     * hidden, so only the OK button remains; the OK button, a tap outside or back all dismiss the
     * dialog.
     */
    public void showMessageDialog(Context context,String cancleMsg,String rightMsg) {
        Dialog mDialog;
        mDialog = new Dialog(context, R.style.custom_dialog2);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common_layout, null, false);
        TextView contentTV = (TextView) view.findViewById(R.id.tv_content);
        TextView cancleTV = (TextView) view.findViewById(R.id.tv_cancle);
        TextView titleTip = (TextView) view.findViewById(R.id.tv_tip);
        TextView ok_tv = (TextView) view.findViewById(R.id.tv_ok);
        View line = view.findViewById(R.id.view_line);
        contentTV.setText(cancleMsg);
        line.setVisibility(View.GONE);
        cancleTV.setVisibility(View.GONE);
        ok_tv.setText("确定");
        titleTip.setText(rightMsg);
        // This finds the same tv_ok view held in ok_tv, so the click closes the dialog and does
        // nothing else.
        view.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            mDialog.dismiss();

        });
        mDialog.setContentView(view);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    /**
     * A disposed request never reaches its callbacks, so the fields are nulled here too; without
     * that, later loadStatistical or loadShareCode calls would stay blocked.
     */
    public void dispose() {
        if (shareCodeDisposable != null) {
            shareCodeDisposable.dispose();
            shareCodeDisposable = null;
        }
        if (studentClockDisposable != null){
            studentClockDisposable.dispose();
            studentClockDisposable = null ;
        }
    }
}
