/*
 * Loads a tutor's test records one page at a time, starting from page 1, and sends each page to
 * the view as a first page, an appended page or an end signal. pageIndex holds the page the next
 * request asks for and moves on only after a non-empty page arrives, so an empty or failed load
 * asks for the same page again. A refresh cancels any pending request and restarts at page 1,
 * while a non-refresh call made during a pending request is dropped.
 */
package com.zero.xbzx.module.usercenter.databind;

import com.zero.xbzx.api.user.UserInfoApi;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.usercenter.view.TutorTestRecordView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class TutorTestRecordDataBinder implements DataBinder {
    private Disposable recordDisposable;
    /**
     * One-based number of the page the next request will ask for.
     */
    private int pageIndex = 1 ;


    public void loadRecords(TutorTestRecordView recordView, boolean isRefresh) {
        // The pending request is disposed first so that a page asked for before the reset cannot
        // arrive afterwards and be treated as the new first page.
        if (isRefresh){
            pageIndex = 1 ;
            if (recordDisposable != null){
                recordDisposable.dispose();
                recordDisposable = null;
            }
        }
        if (recordDisposable == null){
            recordDisposable = RetrofitHelper.create(UserInfoApi.class)
                    .getTutorTestRecord(pageIndex)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onRecordsLoaded(recordView,resultResponse),
                            throwable -> onRecordsError(recordView,throwable));
        }
    }

    private void onRecordsLoaded(TutorTestRecordView recordView,ResultResponse resultResponse) throws Exception {
        ArrayList records = (ArrayList) resultResponse.getResult();
        boolean isEmpty = records == null || records.isEmpty();
        if (recordView != null){
            // pageIndex still holds the number of the page just requested. For example, a refresh
            // asks for page 1; if 5 records come back, showRecords runs and pageIndex becomes 2.
            // If page 2 then comes back empty, finishRefresh runs and pageIndex stays 2.
            if (pageIndex == 1){
                if (isEmpty){
                    recordView.showEmptyState();
                }else {
                    recordView.showRecords(records);
                    pageIndex ++ ;
                }
            }else{
                if (isEmpty){
                    // An empty later page only calls finishRefresh; the records already given to
                    // the view are left alone.
                    recordView.finishRefresh();
                }else {
                    recordView.showMoreRecords(records);
                    pageIndex ++ ;
                }
            }
        }
        recordDisposable = null;

    }

    private void onRecordsError(TutorTestRecordView recordView,Throwable throwable) throws Exception {
        Logger.debug("TutorSubject", throwable.getMessage());
        if (recordView != null){
            // A failure on the first page shows the empty state, and a failure on a later page
            // calls finishRefresh, the same as an empty page; pageIndex is unchanged either way.
            if (pageIndex == 1){
                recordView.showEmptyState();
            }else{
                recordView.finishRefresh();
            }
        }
        recordDisposable = null;
    }

}
