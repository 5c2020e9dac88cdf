/*
 * Loads the label tree and tutor types that the profile views show, and submits or edits the
 * user's label. Every request passes through ResultUtils.processorResult before it reaches a
 * callback, and results come back on the main thread. labelSubscription is shared by the three
 * tree loads and by submit and edit, so only one of these five can be pending. A call made while
 * any of them is pending is dropped without notice. Tutor types use their own field,
 * tutorSubscription, and can run alongside them.
 */
package com.zero.xbzx.module.login.account;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.zero.xbzx.api.user.UserInfoApi;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.login.model.UserLabel;
import com.zero.xbzx.module.login.model.UserLabelTreeNode;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.login.presenter.student.SettingGradeActivity;
import com.zero.xbzx.module.login.view.gradesubject.GradeSubjectView;
import com.zero.xbzx.module.login.view.profile.DegreeView;
import com.zero.xbzx.module.login.view.profile.TeacherSubjectView;
import com.zero.xbzx.module.login.view.profile.TutorTypeView;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class UserLabelPresenter implements DataBinder {
    private final String tag = "Register";
    private Disposable labelSubscription;
    /**
     * Separate from labelSubscription, so tutor types can load while a label request is pending.
     */
    private Disposable tutorSubscription;

    public UserLabelPresenter() {
    }

    /**
     * Fetches the whole label tree and hands it to view.bindData. The call is skipped if any label
     * request is already pending.
     */
    public void loadLabelTree(final GradeSubjectView view) {
        if (labelSubscription == null) {
            labelSubscription = RetrofitHelper.create(UserInfoApi.class)
                    .getUserLabel()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onLabelTreeLoaded(view, resultResponse),
                            throwable -> onLabelTreeFailed(throwable));
        }
    }

    private void onLabelTreeLoaded(GradeSubjectView view, ResultResponse resultResponse) throws
            Exception {
        Logger.debug(tag, "getUserLabelTree success.");
        // The result payload is cast to UserLabelTreeNode and given to the view as it is.
        view.bindData((UserLabelTreeNode) resultResponse.getResult());
        labelSubscription = null;
    }

    /**
     * Only the guard is cleared and a line logged, so the view keeps whatever it showed before and
     * a later call can retry.
     */
    private void onLabelTreeFailed(Throwable throwable) throws Exception {
        Logger.debug(tag, "getUserLabelTree fail.");
        labelSubscription = null;
    }

    /**
     * Same request as loadLabelTree, but the tree goes to DegreeView.showDegrees.
     */
    public void loadLabelTreeForSubView(final DegreeView gradeView) {
        if (labelSubscription == null) {
            labelSubscription = RetrofitHelper.create(UserInfoApi.class)
                    .getUserLabel()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onLabelTreeSubViewLoaded(gradeView, resultResponse),
                            throwable -> onLabelTreeSubViewFailed(throwable));
        }
    }

    private void onLabelTreeSubViewLoaded(DegreeView gradeView, ResultResponse resultResponse) throws Exception {
        Logger.debug(tag, "getUserLabelTree success.");
        gradeView.showDegrees((UserLabelTreeNode) resultResponse.getResult());
        labelSubscription = null;
    }

    private void onLabelTreeSubViewFailed(Throwable throwable) throws Exception {
        Logger.debug(tag, "getUserLabelTree fail.");
        labelSubscription = null;
    }

    //TeacherSubjectView
    public void loadLabelTreeForSubView2(final TeacherSubjectView teacherView) {
        // Same request again, with the result going to TeacherSubjectView.showGrades. It is
        // dropped if any request sharing labelSubscription is pending.
        if (labelSubscription == null) {
            labelSubscription = RetrofitHelper.create(UserInfoApi.class)
                    .getUserLabel()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onLabelTreeSubView2Loaded(teacherView, resultResponse),
                            throwable -> onLabelTreeSubView2Failed(throwable));
        }
    }

    private void onLabelTreeSubView2Loaded(TeacherSubjectView teacherView, ResultResponse resultResponse) throws Exception {
        Logger.debug(tag, "getUserLabelTree success.");
        teacherView.showGrades((UserLabelTreeNode) resultResponse.getResult());
        labelSubscription = null;
    }

    private void onLabelTreeSubView2Failed(Throwable throwable) throws Exception {
        Logger.debug(tag, "getUserLabelTree fail.");
        labelSubscription = null;
    }

    /**
     * Guarded by tutorSubscription, so it is blocked only by an earlier tutor-type request.
     */
    public void loadTutorTypes(final TutorTypeView view) {
        if (tutorSubscription == null) {
            tutorSubscription = RetrofitHelper.create(UserInfoApi.class)
                    .getTutorTypes()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onTutorTypesLoaded(view, resultResponse),
                            throwable -> onTutorTypesFailed(throwable));
        }
    }

    private void onTutorTypesLoaded(TutorTypeView view, ResultResponse resultResponse) throws Exception {
        // The result payload is cast to a raw ArrayList and passed to the view without checking
        // its elements.
        view.showTutors((ArrayList) resultResponse.getResult());
        tutorSubscription = null;
    }

    /**
     * Only the guard is cleared. The view is not told about the failure.
     */
    private void onTutorTypesFailed(Throwable throwable) throws Exception {
        Logger.debug(tag, "getUserLabelTree fail.");
        tutorSubscription = null;
    }

    /**
     * The label is serialised with Gson into a UTF-8 JSON body. It is skipped while any tree load
     * or earlier submit or edit is pending.
     */
    public void submitUserLabel2(UserLabel userLabel) {
        if (labelSubscription == null) {
            String content = new Gson().toJson(userLabel);
            RequestBody contentBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
            labelSubscription = RetrofitHelper.create(UserInfoApi.class)
                    .submitUserLabel(contentBody)
                    .subscribeOn(Schedulers.io())
                    .flatMap(response -> ResultUtils.processorResult((ResultResponse<Object>) response))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onSubmitUserLabelSuccess(resultResponse),
                            throwable -> onSubmitUserLabelFailed(throwable));
        }
    }

    private void onSubmitUserLabelSuccess(ResultResponse resultResponse) throws Exception {
        // The guard is cleared first. Then the filled and education flags are set,
        // "certification_finish" is posted, the home activity opens and SettingGradeActivity is
        // closed.
        labelSubscription = null;
        LoginPrefs.setUserInfoFilled(true);
        LoginPrefs.setUserEducation(true);
        EventBus.getInstance().post(new Event("certification_finish"));
        Activity activity = ActivityStack.getInstance().getTopActivity();
        activity.startActivity(new Intent(activity, AppConfig.getHomeActivityClass()));
        // Only SettingGradeActivity is closed here, so the rest of the stack under the new home
        // activity stays.
        ActivityStack.getInstance().finishActivityOfClass(SettingGradeActivity.class);
    }

    /**
     * Only the guard is cleared, so the user can submit again with no message shown.
     */
    private void onSubmitUserLabelFailed(Throwable throwable) throws Exception {
        labelSubscription = null;
    }

    /**
     * Builds the body the same way as submitUserLabel2 but calls editUserLabel, and shares the
     * same guard.
     */
    public void editUserLabel2(UserLabel userLabel) {
        if (labelSubscription == null) {
            String content = new Gson().toJson(userLabel);
            RequestBody contentBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
            labelSubscription = RetrofitHelper.create(UserInfoApi.class)
                    .editUserLabel(contentBody)
                    .subscribeOn(Schedulers.io())
                    .flatMap(response -> ResultUtils.processorResult((ResultResponse<Object>) response))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onEditUserLabelSuccess(resultResponse),
                            throwable -> onEditUserLabelFailed(throwable));
        }
    }

    /**
     * The guard is cleared, "user_info_has_changed" is posted and SettingGradeActivity is closed.
     * Unlike submit, no new screen opens and the filled flag is left alone.
     */
    private void onEditUserLabelSuccess(ResultResponse resultResponse) throws Exception {
        labelSubscription = null;
        EventBus.getInstance().post(new Event("user_info_has_changed", true));
        ActivityStack.getInstance().finishActivityOfClass(SettingGradeActivity.class);
        LoginPrefs.setUserEducation(true);
    }

    /**
     * Only the guard is cleared, so a failed edit can be retried right away.
     */
    private void onEditUserLabelFailed(Throwable throwable) throws Exception {
        labelSubscription = null;
    }


}
