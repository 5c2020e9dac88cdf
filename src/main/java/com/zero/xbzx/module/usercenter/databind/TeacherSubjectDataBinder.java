/*
 * Loads a tutor's subject list and tells the fragment to show either the subjects or an empty
 * state. The request runs on the io scheduler, passes through ResultUtils.processorResult, and
 * reaches its callbacks on the main thread. A Disposable field blocks repeat calls until a
 * callback clears it, and a failed request is shown the same way as an empty list.
 */
package com.zero.xbzx.module.usercenter.databind;

import com.zero.xbzx.api.user.UserInfoApi;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.usercenter.view.TeacherSubjectManagerFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class TeacherSubjectDataBinder implements DataBinder {
    private Disposable subjectDisposable;

    public void loadSubjects(TeacherSubjectManagerFragment teacherSubjectFragment) {
        if (subjectDisposable == null){
            subjectDisposable = RetrofitHelper.create(UserInfoApi.class)
                    .getTutorSubject()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onSubjectsLoaded(teacherSubjectFragment,resultResponse),
                            throwable -> onSubjectsError(teacherSubjectFragment,throwable));
        }

    }

    private void onSubjectsLoaded(TeacherSubjectManagerFragment teacherSubjectFragment,ResultResponse resultResponse) throws Exception {
        subjectDisposable = null;
        // The list is raw and its element type is not checked here; it is handed to the fragment
        // as is.
        ArrayList subjects = (ArrayList) resultResponse.getResult();
        // Both null and zero size count as empty, so a result of [] leads to showEmptyState.
        boolean isEmpty = subjects == null || subjects.isEmpty() ;
        // With a null fragment the result is dropped, though the handle has already been cleared.
        if (teacherSubjectFragment != null) {
            if (isEmpty){
                teacherSubjectFragment.showEmptyState();
            }else {
                teacherSubjectFragment.showSubjects(subjects);
            }
        }
    }

    private void onSubjectsError(TeacherSubjectManagerFragment teacherSubjectFragment,Throwable throwable) throws Exception {
        Logger.debug("TeacherSubjectManagerDataBinder", throwable.getMessage());
        if (teacherSubjectFragment != null){
            // On failure the user sees the empty state, and the error message is only logged at
            // debug level.
            teacherSubjectFragment.showEmptyState();
        }
        subjectDisposable = null;
    }
}
