/*
 * Uploads certificate photos and then submits identity certification, in a teacher variant and a
 * college variant. Each upload method compresses the photos, posts them in one multipart request,
 * builds CertificatingParams from the returned URLs and calls the matching submit method. A
 * successful submit updates LoginPrefs, posts "user_info_has_changed" and replaces the top
 * activity with CertificatingResultActivity. Three Disposable fields act as in-flight guards: a
 * request starts only while its field is null, and its success and error handlers set it back to
 * null.
 */
package com.zero.xbzx.module.usercenter.databind;

import android.content.Intent;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.user.CertificateApi;
import com.zero.xbzx.api.user.model.CertificatingParams;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.common.util.BitmapUtils;
import com.zero.xbzx.common.util.DateUtils;
import com.zero.xbzx.common.util.DensityUtil;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.question.PetStorage;
import com.zero.xbzx.module.usercenter.certify.CertificatingResultActivity;
import com.zero.xbzx.ui.UIToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CertificateBinder implements DataBinder {

    /**
     * Both variants share this field, so a teacher upload blocks a college upload and the other
     * way round.
     */
    private Disposable uploadSubscription;
    /**
     * Guards only the teacher submit; the college submit has its own field, so the two can be in
     * flight at once.
     */
    private Disposable teacherSubmitSubscription;
    private Disposable collegeSubmitSubscription;

    /**
     * 上传老师认证信息
     *
     * @param realname 真实姓名
     * @param icNumber 身份证号
     * @param files    教师资质、身份证照片
     */
    public void uploadTeacherCertificate(final String realname, final String icNumber, final List<String> files) {
        // The loading dialog is dismissed in an error handler, when the upload returns no URLs, or
        // after a submit succeeds. It stays up across both the upload and the submit.
        DateUtils.showLoading(ActivityStack.getInstance().getTopActivity(), R.string.upload_data_processing);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        for (int i = 0; i < files.size(); i++) {
            File file = new File(files.get(i));
            File cacheDir = new File(PetStorage.getPath());
            try {
                // Compression runs on the calling thread, bounded by the screen width and height,
                // and happens before the in-flight check below.
                file = BitmapUtils.compressImage(file, cacheDir, DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight());
            } catch (IOException e) {
                // The original photo is uploaded where it is; the screen keeps its path.
                e.printStackTrace();
            }
            // Every part is labelled image/png whatever the source format. Each part is named
            // "file", so the server gets one repeated field in list order.
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
            builder.addFormDataPart("file", file.getName(), requestBody);

        }
        // Only the parts are kept, because uploadPicture takes them as a list rather than a built
        // body.
        List<MultipartBody.Part> parts = builder
                .build()
                .parts();

        // If an upload is already running, the call ends here after the compression work and the
        // loading dialog shown above.
        if (uploadSubscription == null) {
            uploadSubscription = RetrofitHelper.create(CertificateApi.class)
                    .uploadPicture(parts)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onTeacherUploaded(realname, icNumber, result),
                            error -> onTeacherUploadError(error));
        }

    }

    private void onTeacherUploaded(String realname, String icNumber, ResultResponse<List<String>> result) throws Exception {
        Logger.debug("upload", "result=" + result);
        // URLs come back in file order: index 0 is the qualification and index 1 is the ID photo.
        List<String> urls = result.getResult();
        // An empty list dismisses the dialog and stops. With URLs present, the teacher submit
        // starts and the dialog stays up until it finishes.
        if (!urls.isEmpty()) {
            String idPicture = urls.get(1);
            CertificatingParams params = new CertificatingParams();
            params.setIdPicture(idPicture);
            params.setQualification(urls.get(0));
            params.setRealname(realname);
            params.setIdNumber(icNumber);
            submitTeacherCertification(params);
        } else {
            DateUtils.dismissLoading();
        }
        // Cleared only after the submit has been started, so a new upload may begin while that
        // submit is still in flight.
        uploadSubscription = null;
    }

    private void onTeacherUploadError(Throwable error) throws Exception {
        // Upload failures show no toast, unlike submit failures; only the debug log and the
        // dismissed dialog remain.
        Logger.debug("unload", "error:" + error.getMessage());
        uploadSubscription = null;
        DateUtils.dismissLoading();
    }

    public void uploadCollegeCertificate(final String realname, final String icNumber, final List<String> files) {
        DateUtils.showLoading(ActivityStack.getInstance().getTopActivity(), R.string.upload_data_processing);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        for (int i = 0; i < files.size(); i++) {
            File file = new File(files.get(i));
            File cacheDir = new File(PetStorage.getPath());
            try {
                file = BitmapUtils.compressImage(file, cacheDir, DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight());
            } catch (IOException e) {
                // The original photo is uploaded where it is; the screen keeps its path.
                e.printStackTrace();
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
            builder.addFormDataPart("file", file.getName(), requestBody);

        }
        List<MultipartBody.Part> parts = builder
                .build()
                .parts();

        if (uploadSubscription == null) {
            uploadSubscription = RetrofitHelper.create(CertificateApi.class)
                    .uploadPicture(parts)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onCollegeUploaded(realname, icNumber, result),
                            error -> onCollegeUploadError(error));
        }

    }

    private void onCollegeUploaded(String realname, String icNumber, ResultResponse<List<String>> result) throws Exception {
        Logger.debug("upload", "result=" + result);
        List<String> urls = result.getResult();
        // Index 0 becomes the ID picture and the rest become qualifications. For example, [a, b,
        // c] gives ID picture a and qualifications [b, c]; a single URL gives an empty
        // qualifications array.
        if (!urls.isEmpty()) {
            String idPicture = urls.get(0);
            CertificatingParams params = new CertificatingParams();
            params.setRealname(realname);
            params.setIdNumber(icNumber);
            params.setIdPicture(idPicture);
            // remove(0) changes the response's own list, so toArray sees only the qualification
            // URLs.
            urls.remove(0);
            String[] qualifications = urls.toArray(new String[]{});
            params.setQualifications(qualifications);
            submitCollegeCertification(params);
        } else {
            DateUtils.dismissLoading();
        }
        uploadSubscription = null;
    }

    private void onCollegeUploadError(Throwable error) throws Exception {
        Logger.debug("unload", "error:" + error.getMessage());
        uploadSubscription = null;
        DateUtils.dismissLoading();
    }

    /**
     * The request goes out only when no teacher submit is in flight. Its response passes through
     * ResultUtils.processorResult before the handlers run on the main thread.
     */
    private void submitTeacherCertification(CertificatingParams params) {
        if (teacherSubmitSubscription == null) {
            teacherSubmitSubscription = RetrofitHelper.create(CertificateApi.class)
                    .submitCareerTeacherCertification(params)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onTeacherSubmitted(result), error -> onTeacherSubmitError(error));
        }
    }

    private void onTeacherSubmitted(ResultResponse<CertificatingParams> result) throws Exception {
        Logger.debug("upload", "result=" + result);
        DateUtils.dismissLoading();
        UIToast.show("提交成功！");
        EventBus.getInstance().post(new Event("user_info_has_changed", true));
        // The teacher path marks user info as filled, sets check state 1 and real-teacher true.
        // The ID number stored comes from the response body, not from the icNumber the caller
        // passed.
        LoginPrefs.setUserInfoFilled(true);
        LoginPrefs.setCheckState(1);
        LoginPrefs.setRealTeacher(true);
        LoginPrefs.setIcNumber(result.getResult().getIdNumber());

        Intent intent = new Intent(AppInstance.getInstance().getContext(), CertificatingResultActivity.class);
        // Only the teacher path sets this extra; the college path starts the same screen without
        // it.
        intent.putExtra("from_teacher_certifi", true);
        // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application
        // context, not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The current top activity is finished first, so the result screen replaces it instead of
        // stacking on it.
        ActivityStack.getInstance().getTopActivity().finish();
        AppInstance.getInstance().getContext().startActivity(intent);
        teacherSubmitSubscription = null;

    }

    /**
     * A failure leaves LoginPrefs unchanged and keeps the user on the current screen, with the
     * dialog dismissed.
     */
    private void onTeacherSubmitError(Throwable error) throws Exception {
        UIToast.show("提交失败！");
        DateUtils.dismissLoading();
        Logger.debug("unload", "error:" + error.getMessage());
        teacherSubmitSubscription = null;
    }

    private void submitCollegeCertification(CertificatingParams params) {
        if (collegeSubmitSubscription == null) {
            collegeSubmitSubscription = RetrofitHelper.create(CertificateApi.class)
                    .submitCollegeStudentCertification(params)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onCollegeSubmitted(result), error -> onCollegeSubmitError(error));
        }
    }

    private void onCollegeSubmitted(ResultResponse<CertificatingParams> result) throws Exception {
        Logger.debug("upload", "result=" + result);
        DateUtils.dismissLoading();
        UIToast.show("提交成功！");
        EventBus.getInstance().post(new Event("user_info_has_changed", true));
        // Unlike the teacher path, this leaves the user-info-filled flag alone and sets
        // real-teacher to false.
        LoginPrefs.setCheckState(1);
        LoginPrefs.setRealTeacher(false);
        LoginPrefs.setIcNumber(result.getResult().getIdNumber());

        Intent intent = new Intent(AppInstance.getInstance().getContext(), CertificatingResultActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityStack.getInstance().getTopActivity().finish();
        AppInstance.getInstance().getContext().startActivity(intent);
        collegeSubmitSubscription = null;
    }

    private void onCollegeSubmitError(Throwable error) throws Exception {
        UIToast.show("提交失败！");
        DateUtils.dismissLoading();
        Logger.debug("unload", "error:" + error.getMessage());
        collegeSubmitSubscription = null;
    }

}
