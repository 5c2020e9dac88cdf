/*
 * Loads the refund record list page by page for RefundRecordFragment. loadRefunds fetches the
 * current page on an io thread, casts the result to a list of appeals and delivers it on the main
 * thread. There the fragment either replaces or extends its list. pageIndex and the disposable are
 * shared across calls. The page number advances only after a non-empty page arrives, and a pending
 * request blocks further non-refresh loads.
 */
package com.zero.xbzx.module.refund.binder;

import com.zero.xbzx.api.refunk.AoStudentAppeal;
import com.zero.xbzx.api.refunk.RefundApi;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.refund.appeal.RefundRecordFragment;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RefundListPresenter implements DataBinder {

    private Disposable disposable;
    /**
     * The next page to fetch, counting from 1. A refresh resets it, and each non-empty page
     * advances it by one.
     */
    private int pageIndex = 1;

    public void loadRefunds(final RefundRecordFragment fragment, boolean isRefresh) {

        // A refresh disposes a pending request and restarts from page 1; other calls made while a
        // request is pending are dropped.
        if (isRefresh && disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        if (disposable == null) {
            if (isRefresh) {
                pageIndex = 1;
            }

            disposable = RetrofitHelper.create(RefundApi.class).getRefundList(pageIndex)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .map(response -> RefundListPresenter.extractRefundList(isRefresh, response))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(refounds -> onRefundsLoaded(fragment, refounds), e -> onRefundsFailed(fragment,e));
        }
    }

    /**
     * Both branches return the same cast of the response result, so the flag does not change the
     * outcome.
     */
    private static List<AoStudentAppeal> extractRefundList(boolean isRefresh, ResultResponse coolClassResponse) throws Exception {

        if (isRefresh) {
            final List<AoStudentAppeal> studentAppealList = (List<AoStudentAppeal>) coolClassResponse.getResult();

            return studentAppealList;
        } else {
            return (List<AoStudentAppeal>) coolClassResponse.getResult();
        }
    }

    private void onRefundsLoaded(final RefundRecordFragment fragment, List<AoStudentAppeal> refundList) throws Exception {

        // An empty page is taken as the end of the data.
        boolean isLastPage = refundList.isEmpty();

        if (fragment != null) {
            // Example: a refresh that gets 20 rows shows them and moves to page 2. A later load
            // that returns none calls onRefreshFailed and stays on page 2, so the next load asks
            // for page 2 again. An empty first page calls onRefreshSuccess and leaves the index at
            // 1.
            if (this.pageIndex == 1) {
                if (!isLastPage) {
                    fragment.showRefundList(refundList);
                    pageIndex++;
                } else {
                    fragment.onRefreshSuccess();
                }
            } else {
                if (!isLastPage) {
                    fragment.appendRefundList(refundList);
                    pageIndex++;
                } else {
                    fragment.onRefreshFailed();
                }
            }
        }
        // Cleared even when the fragment is null, so the next load is not blocked.
        disposable = null;
        Logger.debug("VerifyResult", "获取退款列表成功==");
    }

    private void onRefundsFailed(final RefundRecordFragment fragment, Throwable e) throws Exception {

        if (fragment != null) {
            // A failed first page is reported through onRefreshSuccess, like an empty one. The
            // index never changes on failure, so the same page is requested next time.
            if (this.pageIndex == 1) {
                fragment.onRefreshSuccess();
            } else {
                fragment.onRefreshFailed();
            }
        }
        disposable = null;
        Logger.debugObjects("VerifyResult", "获取退款列表失败==", e.getMessage());
    }


    /**
     * Disposes a pending load so neither callback runs; the page index is kept.
     */
    public void cancelRequest() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
