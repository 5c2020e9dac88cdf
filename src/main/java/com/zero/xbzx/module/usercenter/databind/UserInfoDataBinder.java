/*
 * Fetches the signed-in user's details, caches them in userInfo and LoginPrefs, updates the view
 * and posts a user_new_info event. In the student app it then chains one certification status
 * check, chosen by LoginPrefs.isRealTeacher(): college-student or career-teacher. Either check
 * stores the status and ID number in LoginPrefs and passes the status to the view. Every request
 * has its own Disposable that blocks duplicate calls, cleared by its callbacks or by dispose().
 * Requests run on the io scheduler through ResultUtils.processorResult, and all callbacks run on
 * the main thread.
 */
package com.zero.xbzx.module.usercenter.databind;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zero.xbzx.api.user.CertificateApi;
import com.zero.xbzx.api.user.UserInfoApi;
import com.zero.xbzx.api.user.model.CertificatingParams;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.login.model.UserInfo;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.usercenter.view.MyInfoView;

import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class UserInfoDataBinder implements DataBinder {
    private Disposable detailDisposable;
    private Disposable careerCertificateDisposable;
    private Disposable collegeCertificateDisposable;
    /**
     * Last user parsed from a sysUser object; it stays null until such a response arrives, and
     * getUserInfo returns it directly.
     */
    private UserInfo userInfo;
    private String academic;
    /**
     * Read from the outer response object on each load and copied into userInfo's grade.
     */
    private String grades;


    public void loadUserInfo(MyInfoView myInfoView) {
        if (detailDisposable == null){
            detailDisposable = RetrofitHelper.create(UserInfoApi.class)
                    .queryUserInfoDetail()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onUserInfoLoaded(myInfoView,resultResponse),
                            throwable -> onUserInfoError(throwable));
        }
    }

    private void onUserInfoLoaded(MyInfoView myInfoView,ResultResponse resultResponse) throws Exception {
        // The processed result must be a Gson JsonObject for this cast to succeed.
        JsonObject jsonObject = (JsonObject) resultResponse.getResult() ;
        Logger.debug("userInfo", "userObj:" + jsonObject.toString());
        // Re-read as an org.json JSONObject for optJSONObject and getString. getString throws when
        // a key is absent, so the response must carry grades and academic. Without "sysUser",
        // userInfo keeps its previous value.
        JSONObject jsonObject1 = new JSONObject(jsonObject.toString());
            JSONObject sysUserJsonO = jsonObject1.optJSONObject("sysUser");
            if (sysUserJsonO != null){
                userInfo = new Gson().fromJson(sysUserJsonO.toString(), UserInfo.class);
                // Avatar, username and nickname are saved to LoginPrefs straight after parsing,
                // before grades and academic are read, so they are kept even if a getString call
                // below throws.
                LoginPrefs.setUserAvatar(userInfo.getAvatar());
                LoginPrefs.setUserName(userInfo.getUsername());
                LoginPrefs.setUserNickname(userInfo.getNickname());
            }
            grades = jsonObject1.getString("grades");
            academic = jsonObject1.getString("academic");
            // The certification type reaches the view before the user details do.
            myInfoView.setCertifyType(academic);
        // The grade comes from the outer object, not sysUser. It is set before the view and the
        // user_new_info event receive userInfo; with no userInfo yet, none of the three runs.
        if (userInfo != null) {
            userInfo.setGrade(grades);
            myInfoView.showUserInfo(userInfo);
            EventBus.getInstance().post(new Event("user_new_info",userInfo));
        }
        // Certification is checked only in the student app, and the check starts even when no
        // userInfo has been parsed.
        if (AppConfig.isStudentApp()) {
            if (!LoginPrefs.isRealTeacher()) {
                checkCollegeCertification(myInfoView);
            }else{
                checkCareerCertification(myInfoView);
            }
        }
        detailDisposable = null;

    }

    private void onUserInfoError(Throwable throwable) throws Exception {
        // Errors are dropped without a message; clearing the handle lets loadUserInfo try again.
        detailDisposable = null ;
    }

    //普通教师认证
    private void checkCareerCertification(MyInfoView myInfoView) {
        if (careerCertificateDisposable == null){
            careerCertificateDisposable = RetrofitHelper.create(CertificateApi.class)
                    .checkCareerTeacherCertification()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onCareerCertificationLoaded(myInfoView,resultResponse),
                            throwable -> onCareerCertificationError(throwable));
        }

    }

    private void onCareerCertificationLoaded(MyInfoView myInfoView,ResultResponse resultResponse) throws Exception {
        // A null result skips the prefs and view updates, but the handle is still cleared.
        if (resultResponse.getResult() != null){
            // The college check uses the same LoginPrefs setters, and only one of the two checks
            // is started per load.
            LoginPrefs.setCheckState(((CertificatingParams) resultResponse.getResult()).getStatus());
            LoginPrefs.setIcNumber(((CertificatingParams) resultResponse.getResult()).getIdNumber());
            myInfoView.findCachedView(((CertificatingParams) resultResponse.getResult()).getStatus());
        }
        careerCertificateDisposable = null;


    }

    private void onCareerCertificationError(Throwable throwable) throws Exception {
        careerCertificateDisposable = null ;
    }

    //大学生实名认证
    private void checkCollegeCertification(MyInfoView myInfoView) {
        if (collegeCertificateDisposable == null){
            collegeCertificateDisposable = RetrofitHelper.create(CertificateApi.class)
                    .checkCollegeStudentCertification()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse ->  onCollegeCertificationLoaded(myInfoView,resultResponse),
                            throwable -> onCollegeCertificationError(throwable));
        }

    }

    private void onCollegeCertificationLoaded(MyInfoView myInfoView,ResultResponse resultResponse) throws Exception {
        if (resultResponse.getResult() != null) {
            LoginPrefs.setCheckState(((CertificatingParams) resultResponse.getResult()).getStatus());
            LoginPrefs.setIcNumber(((CertificatingParams) resultResponse.getResult()).getIdNumber());
            myInfoView.findCachedView(((CertificatingParams) resultResponse.getResult()).getStatus());
            // isFirstShow is set false right after the dialog is shown, so the real-name dialog
            // appears at most once while that flag stays false.
            if (AppConfig.isStudentApp() && LoginPrefs.isUserInfoFilled() && LoginPrefs.isFirstShow()){
                myInfoView.showRealNameDialog(myInfoView.getContext());
                LoginPrefs.setFirstShow(false);
            }
        }
        collegeCertificateDisposable = null;

    }

    private void onCollegeCertificationError(Throwable throwable) throws Exception {
        collegeCertificateDisposable = null ;
    }


    /**
     * Each certification check has its own field, so a check started by onUserInfoLoaded is
     * cancelled here even after the detail request has finished; nulling the fields lets later
     * loads start again.
     */
    public void dispose() {
        if (detailDisposable != null){
            detailDisposable.dispose();
            detailDisposable = null;
        }

        if (careerCertificateDisposable != null){
            careerCertificateDisposable.dispose();
            careerCertificateDisposable = null;
        }

        if (collegeCertificateDisposable != null){
            collegeCertificateDisposable.dispose();
            collegeCertificateDisposable = null ;
        }
    }


    /**
     * Returns null until a detail response carrying sysUser has been parsed.
     */
    public UserInfo getUserInfo(){
        return userInfo ;
    }

}
