/*
 * Loads the student's refund appeals page by page for RefundManagerActivity2, using a local
 * database as a cache. When a request is subscribed, every appeal already stored is read and shown
 * at once. Each page that then arrives is written to the database before it reaches the main
 * thread, where the screen replaces or extends its list. pageIndex advances only on a non-empty
 * page, and a pending request blocks non-refresh loads.
 */
package com.zero.xbzx.module.refund.binder;

import com.zero.xbzx.api.refunk.AoStudentAppeal;
import com.zero.xbzx.api.refunk.RefundApi;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.refund.appeal.RefundManagerActivity2;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * RefundManagerPresenter描述:获取学生退款列表经理
 */
public class RefundManagerPresenter implements DataBinder {

    private Disposable disposable;
    private int pageIndex = 1;

    public void loadRefundManagers(final RefundManagerActivity2 view, boolean isRefresh) {

        // A refresh disposes a pending request and restarts from page 1; other calls made while a
        // request is pending are ignored.
        if (isRefresh && disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        if (disposable == null) {
            if (isRefresh) {
                pageIndex = 1;
            }
            // doOnSubscribe sits after observeOn, but it runs when subscribe is called, on the
            // calling thread. As a result the cached rows are read and shown before the network
            // reply arrives.
            disposable = RetrofitHelper.create(RefundApi.class).getRefundManagerList(pageIndex)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .map(response -> cacheManagers(response))//数据缓存
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> showCachedManagers(view, disposable))
                    .subscribe(response -> onManagersLoaded(view,response), e -> onManagersFailed(view,e));
        }
    }

    private static ResultResponse cacheManagers(ResultResponse response) throws Exception {
        // insertOrReplaceInTx writes the whole page in one transaction on the io thread. Rows with
        // existing keys are overwritten, so re-fetched appeals replace their stored copies.
        GreenDaoManager.getInstance().getDaoSession().getAoStudentAppealDao().insertOrReplaceInTx((Iterable<AoStudentAppeal>) response.getResult());
        return response;
    }

    private static void showCachedManagers(final RefundManagerActivity2 view, Disposable disposable) throws Exception {
        if (view != null) {
            // loadAll returns every stored appeal from all pages cached so far, not only the page
            // being requested.
            List<AoStudentAppeal> refundList = GreenDaoManager.getInstance().getDaoSession().getAoStudentAppealDao().loadAll();
            view.setRefundList(refundList);
        }
    }

    private void onManagersLoaded(final RefundManagerActivity2 view, ResultResponse response) throws Exception {

        List<AoStudentAppeal> studentAppealList = (List<AoStudentAppeal>) response.getResult();
        // An empty page ends paging. Example: a refresh that receives 15 appeals calls
        // showRefreshedList and sets the index to 2. A page-2 reply with no appeals calls
        // onRefreshFailed and keeps the index at 2.
        boolean isLastPage = studentAppealList.isEmpty();

        if (view != null) {
            if (this.pageIndex == 1) {
                if (!isLastPage) {
                    view.showRefreshedList(studentAppealList);
                    pageIndex++;
                } else {
                    view.onRefreshSuccess();
                }
            } else {
                if (!isLastPage) {
                    view.appendRefundList(studentAppealList);
                    pageIndex++;
                } else {
                    view.onRefreshFailed();
                }
            }
        }
        // Cleared even when the view is null, so later loads are not blocked.
        disposable = null;

    }

    private void onManagersFailed(final RefundManagerActivity2 view, Throwable e) throws Exception {

        if (view != null) {
            if (this.pageIndex == 1) {
                // A failed first page is reported as onRefreshSuccess. The index is unchanged on
                // failure, so the same page is requested next time.
                view.onRefreshSuccess();
            } else {
                view.onRefreshFailed();
            }
        }
        disposable = null;
    }

    /**
     * Disposes a pending load so neither callback runs, while the page index and the cached rows
     * are kept.
     */
    public void cancelRequest() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
