/*
 * Handles publishing a question, loading the student's subject list and deleting a question, each
 * as a Retrofit call made on the io scheduler with results handled on the main thread. Each call
 * has its own Disposable field, which also acts as an in-flight guard: a repeat call while one is
 * pending is ignored, and the field is reset to null on success or error. After a question is
 * sent, mode 1 opens a payment dialog for the returned group. Other modes open the student chat,
 * cache the group locally and post a success event. dispose cancels whichever requests are still
 * pending.
 */
package com.zero.xbzx.module.question.ask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.UserChatApi;
import com.zero.xbzx.api.chat.model.AskQuestionParams;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.question.QuestionApi;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.page.dialog.PayQuestionDialog;
import com.zero.xbzx.module.chat.page.presenter.StudentChatActivity;
import com.zero.xbzx.module.question.ui.PublishQuestionActivity;
import com.zero.xbzx.ui.UIToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 发布问题需求相关
 */
public class AskQuestionPresenter implements DataBinder {

    /**
     * Each is non-null only while its request is running, and is checked before starting a new
     * one.
     */
    private Disposable askDisposable, subjectDisposable, deleteDisposable;
    public String groupId = "";//提问后返回的群组id
    /**
     * Set from any response whose code is not -1, whatever the mode.
     */
    public AoGroup group;
    public String message;
    private PayQuestionDialog groupDialog;

    /**
     * Uses the raw response without ResultUtils.processorResult, so the code is inspected here.
     * Code -1 shows showFailTip, and any other code is handled as success.
     */
    public void askQuestion2(final Activity activity, final AskQuestionParams params) {
        if (askDisposable == null) {
            askDisposable = RetrofitHelper.create(UserChatApi.class).askQuestion(params)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ao -> {
                        askDisposable = null;
                        // 返回码为 -1 时弹出系统提示
                        if (ao.getCode().code() != -1) {
                            group = ao.getResult();
                            message = ao.getMessage();
                            // Mode 1 keeps the group id and shows the payment dialog, leaving the
                            // activity open. Any other mode goes straight to the chat.
                            if (params.getMode() == 1) {
                                groupId = group.getGroupId();
                                showGroupDialog(activity, group, 1);
                            } else {
                                Toast.makeText(AppInstance.getInstance().getContext(), "发布问题成功！", Toast.LENGTH_SHORT).show();
                                // The returned group travels as the "groupInfo" extra, and the
                                // publish activity is finished so that Back does not return to it.
                                Intent intent = new Intent(AppInstance.getInstance().getContext(), StudentChatActivity.class);
                                intent.putExtra("groupInfo", ao.getResult());
                                activity.startActivity(intent);
                                activity.finish();
                                //缓存本地
                                ChatMessageManager.getInstance().getGroupCache().updateGroup(ao.getResult(), false);
                                //发送发布问题成功的事件
                                EventBus.getInstance().post(new Event("student_question_success", ao.getResult()));
                                // A local copy of the message, captured by the delayed lambda
                                // below.
                                final String message = ao.getMessage();
                                if (!TextUtils.isEmpty(message) && message.contains("学豆")) {
                                    // The 800 ms delay lets the chat screen open first. The tip
                                    // appears only when the server message is non-empty and
                                    // contains "学豆".
                                    AppInstance.getInstance().getHandler().postDelayed(() -> showTip(message), 800);
                                }
                            }
                        } else {
                            showFailTip(activity);
                        }
                    }, throwable -> {
                        Toast.makeText(AppInstance.getInstance().getContext(), "发布问题失败！", Toast.LENGTH_SHORT).show();
                        askDisposable = null;
                    });
        }
    }

    private static void showTip(String s) {

        UIToast.show(s);
    }

    /**
     * processorResult runs in flatMap before the switch to the main thread. Errors are dropped
     * silently apart from clearing the guard.
     */
    public void loadSubjectList(PublishQuestionActivity activity) {
        if (subjectDisposable == null) {
            subjectDisposable = RetrofitHelper.create(QuestionApi.class)
                    .getStudentSubjectList()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        subjectDisposable = null;
                        activity.setSubjects(response.getResult());
                    }, throwable -> subjectDisposable = null);
        }
    }

    /**
     * Fire-and-forget: the result is not inspected, and the local group cache is not touched.
     */
    public void deleteQuestion3(String groupId) {
        if (deleteDisposable == null) {
            deleteDisposable = RetrofitHelper.create(UserChatApi.class)
                    .deleteQuestion(groupId)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        deleteDisposable = null;
                    }, throwable -> {
                        deleteDisposable = null;
                    });
        }
    }

    /**
     * Builds a dialog only when none is showing. While one exists, a new group or type passed in
     * is ignored. The dismiss listener clears the field so the next call builds a fresh dialog.
     */
    public void showGroupDialog(Activity activity, AoGroup group, int type) {
        if (groupDialog == null) {
            groupDialog = new PayQuestionDialog(activity, group.getOrderId(), group, type, null);
        }
        groupDialog.show();
        groupDialog.setOnDismissListener(dialog -> groupDialog = null);
    }

    /**
     * Builds a new dialog on every call. The tv_cancel view in the layout dismisses it.
     */
    private void showFailTip(Context context) {
        Dialog dialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_system_tip, null, false);
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Does not close groupDialog. Only network requests are cancelled.
     */
    public void dispose() {
        if (askDisposable != null) {
            askDisposable.dispose();
            askDisposable = null;
        }
        if (subjectDisposable != null) {
            subjectDisposable.dispose();
            subjectDisposable = null;
        }
        if (deleteDisposable != null) {
            deleteDisposable.dispose();
            deleteDisposable = null;
        }
    }
}
