/*
 * Pages through the user's voucher list into a VoucherDetailDelegate and deletes single vouchers.
 * Each action runs as one request at a time on an IO thread, with results delivered on the main
 * thread. pageIndex is the next page to fetch and rises by one only after a non-empty page, so
 * repeated non-refresh calls walk forward until an empty page ends loading. A call made while the
 * same kind of request is pending is dropped, and dispose cancels both kinds.
 */
package com.zero.xbzx.module.money.databinder;

import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.api.pay.model.VoucherInfo;
import com.zero.xbzx.common.exception.ApiException;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.money.delegate.VoucherDetailDelegate;
import com.zero.xbzx.ui.UIToast;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class VoucherDetailDataBinder implements DataBinder {
    private Disposable listDisposable;
    private Disposable deleteDisposable;
    /**
     * Starts at 1 and stays put after errors and empty pages, so a retry fetches the same page.
     */
    private int pageIndex = 1;

    public void loadPage(VoucherDetailDelegate mCallback, boolean isRefresh) {
        // While a list request is pending, even a refresh is ignored and pageIndex is not reset.
        if (listDisposable == null) {
            if (isRefresh) {
                pageIndex = 1;
            }

            listDisposable = RetrofitHelper.create(PayApi.class).queryMyVoucherList(pageIndex)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> {
                        // Cleared first, so the guard already admits a new load by the time the
                        // delegate is called.
                        listDisposable = null;
                        List<VoucherInfo> infoList = resultResponse.getResult();
                        boolean dataEmpty = infoList.isEmpty();
                        if (mCallback != null) {
                            // Example: a refresh fetches page 1, and five vouchers show the list
                            // and make pageIndex 2. The next call fetches page 2, and an empty
                            // page 2 calls finishLoading with pageIndex left at 2.
                            if (pageIndex == 1) {
                                if (dataEmpty) {
                                    mCallback.showEmptyView();
                                } else {
                                    mCallback.showVoucherList(infoList);
                                    pageIndex++;
                                }
                            } else {
                                if (dataEmpty) {
                                    mCallback.finishLoading();
                                } else {
                                    mCallback.appendVouchers(infoList);
                                    pageIndex++;
                                }
                            }
                        }
                        Logger.info("VoucherDetailDataBinder", "获取代金券信息成功==");
                    }, throwable -> {
                        if (mCallback != null) {
                            // A failed first page shows the empty view, while a failed later page
                            // only ends loading. pageIndex is unchanged either way.
                            if (pageIndex == 1) {
                                mCallback.showEmptyView();
                            } else {
                                mCallback.finishLoading();
                            }
                        }
                        listDisposable = null;
                        Logger.errorObjects("VoucherDetailDataBinder", "获取代金券信息失败==", throwable.getMessage());
                    });
        }
    }

    /**
     * Deletes by the voucher's id, and only one delete runs at a time. On success, position is
     * handed back to the delegate; on failure, nothing is passed back to it.
     */
    public void deleteVoucher2(VoucherInfo voucherInfo, VoucherDetailDelegate mCallback, int position) {
        if (deleteDisposable == null) {
            deleteDisposable = RetrofitHelper.create(PayApi.class).deleteVoucher(voucherInfo.getId())
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> {
                        deleteDisposable = null;
                        if (mCallback != null) {
                            mCallback.findCachedView(position);
                        }
                        Logger.info("VoucherDetailDataBinder", "删除代金券成功==");
                    }, throwable -> {
                        // ApiException messages come from the server and are shown as is; other
                        // failures show a fixed failure toast.
                        if (throwable instanceof ApiException) {
                            UIToast.show(throwable.getMessage());
                        } else {
                            UIToast.show("删除失败");
                        }
                        deleteDisposable = null;
                        Logger.errorObjects("VoucherDetailDataBinder", "删除代金券失败==", throwable.getMessage());
                    });
        }
    }

    /**
     * Cancels whichever requests are pending and clears their fields, since disposed requests
     * never reach the callbacks that would clear them.
     */
    public void dispose() {
        if (listDisposable != null) {
            listDisposable.dispose();
            listDisposable = null;
        }

        if (deleteDisposable != null) {
            deleteDisposable.dispose();
            deleteDisposable = null;
        }
    }
}
