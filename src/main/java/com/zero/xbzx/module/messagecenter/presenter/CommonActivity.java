/*
 * Shows one of two notice screens, chosen by the boolean extra "key_is_real_name" that
 * SystemCenterActivity sets. When the extra is true, onCreate tells the view delegate to show the
 * certification block and registers a listener for "user_info_has_changed" events. It then starts
 * one certification-status request for the current role and asks the presenter to load the
 * certification notice. When the extra is false, only the other layout is shown. Each status
 * request stores its result in LoginPrefs, which handleClick later reads to pick the next screen,
 * and onDestroy releases the listener and any pending requests.
 */
package com.zero.xbzx.module.messagecenter.presenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.api.user.CertificateApi;
import com.zero.xbzx.api.user.model.CertificatingParams;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.messagecenter.presenter2.CertificationNoticePresenter;
import com.zero.xbzx.module.messagecenter.view.CommonViewDelegate;
import com.zero.xbzx.module.usercenter.certify.CertificatingResultActivity;
import com.zero.xbzx.module.usercenter.certify.HStudentCertificatingActivity;
import com.zero.xbzx.module.usercenter.certify.TeacherCertificatingActivity;

public class CommonActivity extends BaseActivity<CommonViewDelegate,CertificationNoticePresenter>{
    /**
     * Set once in onCreate from the intent and read again by the event listener, so status
     * refreshes only happen on the certification screen.
     */
    private boolean isRealName;
    private UserInfoListener userInfoListener;
    /**
     * Non-null only while a teacher status request is in flight; checkTeacherCertification returns
     * early while it is set, and both result handlers reset it to null.
     */
    private Disposable teacherCertSubscription;
    /**
     * Same in-flight marker as teacherCertSubscription, for the student request.
     */
    private Disposable studentCertSubscription;

    @Override
    public DataBinder getDataBinder() {
        return createBinder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to false, which gives the non-certification layout.
        isRealName = getIntent().getBooleanExtra("key_is_real_name", false);
        mViewDelegate.showCertifyState(isRealName);
        // The listener is only created in this branch, which is why onDestroy checks it for null.
        if (isRealName){
            userInfoListener = new UserInfoListener();
            EventBus.getInstance().register(userInfoListener);
            // LoginPrefs.isRealTeacher picks the endpoint: false calls the student check, true
            // calls the teacher check.
            if (!LoginPrefs.isRealTeacher()){
                checkStudentCertification();
            }else {
                checkTeacherCertification();
            }
            mBinder.requestCertificationNotice(mViewDelegate);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // userInfoListener stays null when the screen was opened without the certification flag.
        if (userInfoListener != null){
            EventBus.getInstance().unregister(userInfoListener);
        }
        // A request whose handler has already run has reset its field to null, so only unfinished
        // requests are disposed here, which keeps them from writing to LoginPrefs after the screen
        // is gone.
        if (teacherCertSubscription != null) {
            teacherCertSubscription.dispose();
        }
        if (studentCertSubscription != null) {
            studentCertSubscription.dispose();
        }
    }

    @Override
    protected Class<CommonViewDelegate> getViewDelegateClass() {
        return CommonViewDelegate.class;
    }

    public CertificationNoticePresenter createBinder() {
        return new CertificationNoticePresenter();
    }

    @Override
    protected void bindEventListener() {
        mViewDelegate.setClickListeners(v -> handleClick(v),new int[]{R.id.ll_see_detail,R.id.iv_navigate_icon});
    }

    private void handleClick(View v) {
        if (R.id.ll_see_detail == v.getId()){
            // A stored check state above zero opens the result screen; zero or below opens the
            // certification form for the current role, student or teacher.
            if (LoginPrefs.getCheckState() > 0){
                startActivity(new Intent(CommonActivity.this, CertificatingResultActivity.class));
            }else {
                if (!LoginPrefs.isRealTeacher()){
                    startActivity(new Intent(CommonActivity.this, HStudentCertificatingActivity.class));
                }else {
                    startActivity(new Intent(CommonActivity.this, TeacherCertificatingActivity.class));
                }
            }
        }else if (R.id.iv_navigate_icon == v.getId()){
            finish();
        }
    }

    /**
     * Each event re-runs the status check for the role stored in LoginPrefs at that moment, which
     * can differ from the role seen in onCreate.
     */
    private class UserInfoListener extends EventSubscriber {
        @Override
        public String getTag() {
            return "user_info_has_changed";
        }
        @Override
        public void onEvent(Event event) {
            // Null events are ignored without touching any request.
            if (event == null) {
                return;
            }
            if (isRealName){
                if (!LoginPrefs.isRealTeacher()){
                    checkStudentCertification();
                }else {
                    checkTeacherCertification();
                }
            }
        }
    }

    /**
     * Starts the teacher status request unless one is already pending. The network call runs on
     * the io scheduler and ResultUtils.processorResult is applied through flatMap. Both handlers
     * run on the Android main thread, so the LoginPrefs writes and the field reset happen on the
     * UI thread.
     */
    private void checkTeacherCertification() {
        if (teacherCertSubscription != null) {
            return;
        }
        teacherCertSubscription = RetrofitHelper.create(CertificateApi.class)
                .checkCareerTeacherCertification()
                .subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response) -> onTeacherCertResult(response),
                        (throwable) -> onTeacherCertError(throwable));
    }

    /**
     * Stores the returned status and ID number in LoginPrefs when a result is present, then clears
     * the in-flight marker so a later event can start a new request. An empty result leaves the
     * stored values unchanged.
     */
    private void onTeacherCertResult(ResultResponse<CertificatingParams> response) throws Exception {
        if (response.getResult() != null) {
            LoginPrefs.setCheckState(response.getResult().getStatus());
            LoginPrefs.setIcNumber(response.getResult().getIdNumber());
        }
        teacherCertSubscription = null;
    }

    /**
     * The error itself is dropped; clearing the marker lets the next user-info event retry.
     */
    private void onTeacherCertError(Throwable throwable) throws Exception {
        teacherCertSubscription = null;
    }

    /**
     * Student counterpart of checkTeacherCertification: it calls checkCollegeStudentCertification
     * with the same threading and the same single-request guard.
     */
    private void checkStudentCertification() {
        if (studentCertSubscription != null) {
            return;
        }
        studentCertSubscription = RetrofitHelper.create(CertificateApi.class)
                .checkCollegeStudentCertification()
                .subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response) -> onStudentCertResult(response),
                        (throwable) -> onStudentCertError(throwable));
    }

    /**
     * Writes the same two LoginPrefs fields as the teacher handler, so whichever request finishes
     * last decides the stored check state.
     */
    private void onStudentCertResult(ResultResponse<CertificatingParams> response) throws Exception {
        if (response.getResult() != null) {
            LoginPrefs.setCheckState(response.getResult().getStatus());
            LoginPrefs.setIcNumber(response.getResult().getIdNumber());
        }
        studentCertSubscription = null;
    }

    /**
     * Only clears the marker, like onTeacherCertError.
     */
    private void onStudentCertError(Throwable throwable) throws Exception {
        studentCertSubscription = null;
    }
}
