/*
 * Handles actions from the student's question list: deleting a question, submitting a study code,
 * and checking whether the user has shared, each a Retrofit call on the io scheduler with results
 * handled on the main thread and a Disposable used as an in-flight guard. setCode2 shows a result
 * dialog built with the server's message. A failed request, or closing that dialog through its
 * buttons, leads to checkShared, which opens a prompt to ShareCardActivity only when the server
 * reports the user has not shared. From a failed-code dialog the fragment's study code dialog is
 * reopened and handed this presenter, so the cycle can repeat.
 */
package com.zero.xbzx.module.question.ask;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.UserChatApi;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.question.presenter.StudentGroupListFragment;
import com.zero.xbzx.module.usercenter.presenter.ShareCardActivity;
import com.zero.xbzx.ui.UIToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;

public class ShareCardPresenter implements DataBinder {

    /**
     * Each is non-null only while its request is running, and a repeat call meanwhile is ignored.
     */
    private Disposable deleteDisposable, setCodeDisposable, listDisposable, sharedCheckDisposable;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * A true result removes the group from the local cache by id. A false result or an error shows
     * the same failure toast, and the cache is left unchanged.
     */
    public void deleteQuestion4(AoGroup item) {
        if (deleteDisposable == null) {
            deleteDisposable = RetrofitHelper.create(UserChatApi.class)
                    .deleteQuestion(item.getGroupId())
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        deleteDisposable = null;
                        if (result.getResult()) {
                            ChatMessageManager.getInstance()
                                    .getGroupCache()
                                    .removeGroup(item.getGroupId());
                        } else {
                            UIToast.show("删除问题失败!");
                        }
                    }, throwable -> {
                        UIToast.show("删除问题失败!");
                        deleteDisposable = null;
                    });
        }
    }

    /**
     * 设置学习码
     *
     * @param code
     * @param fragment
     */
    public void setCode2(String code, StudentGroupListFragment fragment) {
        // The presenter holds no Context, so the result dialog is built on the topmost activity. A
        // request error skips the dialog and goes straight to the share check.
        if (setCodeDisposable == null) {
            setCodeDisposable = RetrofitHelper.create(PayApi.class).setCode(code)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ao -> {
                        boolean isSuccess = ao.getResult();
                        showCommonDialog(ActivityStack.getInstance().getTopActivity(), isSuccess, ao.getMessage(), fragment);
                        setCodeDisposable = null;
                    }, throwable -> {
                        checkShared(ActivityStack.getInstance().getTopActivity());
                        setCodeDisposable = null;
                    });
        }
    }

    /**
     * Shows the share prompt only when the server returns false. True results and errors show
     * nothing.
     */
    public void checkShared(Context context) {
        if (sharedCheckDisposable == null) {
            sharedCheckDisposable = RetrofitHelper.create(PayApi.class).isShared()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ao -> {
                        sharedCheckDisposable = null;
                        boolean isShared = ao.getResult();
                        if (!isShared) {
                            showSingDialog(context);
                        }
                    }, throwable -> sharedCheckDisposable = null);
        }
    }

    /**
     * 进入分享页面
     *
     * @param context
     */
    public void showSingDialog(Context context) {
        // The click button opens ShareCardActivity and then dismisses. Closing the dialog any
        // other way has no follow-up.
        final Dialog dialog = new Dialog(context, R.style.custom_dialog2);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sing_everyday, null, false);
        TextView tvClick = view.findViewById(R.id.tv_click_card);
        tvClick.setOnClickListener(v -> {
            context.startActivity(new Intent(context, ShareCardActivity.class));
            dialog.dismiss();
        });
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * 显示已设置状态下的学习码
     *
     * @param context
     * @param isSuccess
     * @param message
     * @param fragment
     */
    private void showCommonDialog(Context context, boolean isSuccess, String message, StudentGroupListFragment fragment) {
        // On success there is a single "确定" button with the divider hidden. On failure both
        // buttons show, and the OK button reads "重新输入".
        final Dialog dialog = new Dialog(context, R.style.custom_dialog2);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common_layout, null, false);
        TextView tv_content = view.findViewById(R.id.tv_content);
        TextView tv_cancel = view.findViewById(R.id.tv_cancle);
        TextView tv_ok = view.findViewById(R.id.tv_ok);
        View view_line = view.findViewById(R.id.view_line);
        tv_cancel.setText("取消");
        tv_content.setText(message);
        //判断是否设置成功
        if (isSuccess) {
            view_line.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.GONE);
            tv_ok.setText("确定");
        } else {
            view_line.setVisibility(View.VISIBLE);
            tv_cancel.setVisibility(View.VISIBLE);
            tv_ok.setText("重新输入");
        }
        //取消
        view.findViewById(R.id.tv_cancle).setOnClickListener(v -> {

            //检查是否分享成功
            checkShared(context);
            // Dismissed only after checkShared has been started. The check keeps running even
            // though the dialog is gone.
            dialog.dismiss();
        });
        //确定
        view.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            // A failure reopens study code entry through the fragment and passes this presenter,
            // so the next submit comes back into setCode2. A success runs the share check instead.
            if (!isSuccess) {
                fragment.showStudyCodeDialog(context, this);
            } else {
                checkShared(context);
            }
            dialog.dismiss();
        });
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // Back still closes the dialog because it is cancelable, but an outside tap does not.
        // Closing it with Back skips checkShared.
        dialog.show();
    }

    /**
     * Cancels the share check, the code request and listDisposable if they are pending, then
     * resets their fields so new requests can start.
     */
    public void dispose() {
        if (listDisposable != null) {
            listDisposable.dispose();
            listDisposable = null;
        }
        if (sharedCheckDisposable != null) {
            sharedCheckDisposable.dispose();
            sharedCheckDisposable = null;
        }
        if (setCodeDisposable != null) {
            setCodeDisposable.dispose();
            setCodeDisposable = null;
        }
    }
}
