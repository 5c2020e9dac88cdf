/*
 * Runs four user-label requests against UserInfoApi and sends each result to a view or on to the
 * next screen. One subscription field acts as the in-flight guard for all four. While any request
 * is pending, a call to any public method here is ignored, and every success and failure callback
 * sets the field back to null so the next call can start. Each chain does its network work on the
 * io scheduler and delivers callbacks on the Android main thread, which the view and activity
 * calls inside them need.
 */
package com.zero.xbzx.module.login.account;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.zero.xbzx.api.user.UserInfoApi;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.login.model.UserLabel;
import com.zero.xbzx.module.login.model.UserLabelTreeNode;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.login.presenter.teacher.TeacherSubjectActivity;
import com.zero.xbzx.module.login.view.profile.TeacherSubjectView;
import com.zero.xbzx.module.usercenter.presenter.TeacherSubjectManagerActivity;

import okhttp3.MediaType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class TeacherSubjectDataBinder implements DataBinder {
    private final String logTag = "TeacherSubjectDataBinder";

    /**
     * Non-null from the moment a request starts until its success or failure callback clears it.
     */
    private Disposable subscription;

    public void loadMySubjects(final TeacherSubjectView view) {
        // Skips the request while any of the four requests is still pending, so a repeated tap
        // does not send a duplicate.
        if (subscription == null) {
            subscription = RetrofitHelper.create(UserInfoApi.class)
                    .getMySubjects()
                    .subscribeOn(Schedulers.io())
                    .flatMap(result -> {
                        // Any error emitted by ResultUtils.processorResult goes to
                        // onMySubjectsFailed instead of the success callback.
                        return ResultUtils.processorResult(result);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        onMySubjectsLoaded(view, result);
                    }, error -> {
                        onMySubjectsFailed(error);
                    });
        }

    }

    private void onMySubjectsLoaded(TeacherSubjectView view,
                                    ResultResponse response)
            throws Exception {
        // Cleared before the view call, so the guard is released even though view work follows.
        subscription = null;
        Logger.debug(logTag, "getUserLabelTree success.");

        view.showGrades((UserLabelTreeNode) response.getResult());
    }

    private void onMySubjectsFailed(Throwable error) throws Exception {
        Logger.debug(logTag, "getUserLabelTree fail.");
        // A failure only logs and releases the guard, and the view gets no callback, so it keeps
        // whatever it already showed.
        subscription = null;
    }

    /*****************************************
     * 加载标签
     *
     * @param view
     */
    public void loadUserLabels(final TeacherSubjectView view) {
        if (subscription == null) {
            subscription = RetrofitHelper.create(UserInfoApi.class)
                    .getUserLabel()
                    .subscribeOn(Schedulers.io())
                    .flatMap(result -> {
                        return ResultUtils.processorResult(result);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        onUserLabelsLoaded(view, result);
                    }, error -> {
                        onUserLabelsFailed(error);
                    });
        }
    }

    private void onUserLabelsLoaded(TeacherSubjectView view,
                                    ResultResponse response)
            throws Exception {
        subscription = null;
        Logger.debug(logTag, "getUserLabelTree success.");

        // Same cast and the same display call as onMySubjectsLoaded, so both loads fill the grade
        // view the same way.
        view.showGrades((UserLabelTreeNode) response.getResult());
    }

    private void onUserLabelsFailed(Throwable error) throws Exception {
        Logger.debug(logTag, "getUserLabelTree fail.");
        subscription = null;
    }

    /**
     * 修改信息
     *
     * @param label
     */
    public void modifyUserLabel(UserLabel label) {
        if (subscription == null) {
            // The label is serialized with Gson and sent as a UTF-8 application/json request body.
            Gson g = new Gson();
            String json = g.toJson(label);
            okhttp3.RequestBody body = okhttp3.RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), (json));

            subscription = RetrofitHelper.create(UserInfoApi.class)
                    .modifyUserLabel(body)
                    .subscribeOn(Schedulers.io())
                    .flatMap(response -> ResultUtils.processorResult((ResultResponse<Object>) response))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        onModifySuccess(result);
                    }, error -> {
                        onModifyFailed(error);
                    });
        }
    }

    private void onModifySuccess(ResultResponse response) throws Exception {
        subscription = null;
        try {
            // Finishing the top activity with RESULT_OK hands control back to the screen that
            // opened it. A null top activity would throw on setResult, and the catch only prints
            // the trace.
            Activity activity = ActivityStack.getInstance().getTopActivity();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onModifyFailed(Throwable error) throws Exception {
        error.printStackTrace();
        // The guard is released after printing, so the user can retry.
        subscription = null;
    }

    /********************************************
     * 提交用户标签
     *
     * @param label
     */
    public void submitUserLabel(UserLabel label) {
        if (subscription == null) {
            Gson g = new Gson();
            String json = g.toJson(label);
            okhttp3.RequestBody body = okhttp3.RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (json));

            // Unlike modifyUserLabel, this chain has no processorResult step, so the response
            // reaches onSubmitSuccess as the API delivered it.
            subscription = RetrofitHelper.create(UserInfoApi.class)
                    .submitUserLabel(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        onSubmitSuccess(result);
                    }, error -> {
                        onSubmitFailed(error);
                    });
        }
    }

    private void onSubmitSuccess(ResultResponse response) throws Exception {
        subscription = null;
        // The order matters: the flag is saved first, TeacherSubjectManagerActivity then opens
        // from the current top activity with is_register=true, and finally every
        // TeacherSubjectActivity is finished so back does not return to the form.
        LoginPrefs.setUserInfoFilled(true);
        Activity ac = ActivityStack.getInstance().getTopActivity();
        Intent intent = new Intent(ac, TeacherSubjectManagerActivity.class);
        intent.putExtra("is_register", true);
        ac.startActivity(intent);
        ActivityStack.getInstance().finishActivityOfClass(TeacherSubjectActivity.class);
    }

    private void onSubmitFailed(Throwable error) throws Exception {
        // A failure only releases the guard, and nothing is logged or shown.
        subscription = null;
    }
}
