/*
 * Pages through voucher exchange records into a VoucherExchangeRecordDelegate and claims the
 * voucher behind a single record. Each action runs as one request at a time on an IO thread and
 * reports on the main thread; a call made while the same kind is pending is dropped. pageIndex is
 * the next page to fetch and advances only after a non-empty page. dispose cancels whichever
 * request is still pending.
 */
package com.zero.xbzx.module.money.databinder;

import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.api.pay.model.VoucherExchangeInfo;
import com.zero.xbzx.common.exception.ApiException;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.money.delegate.VoucherExchangeRecordDelegate;
import com.zero.xbzx.ui.UIToast;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class VoucherExchangeRecordDataBinder implements DataBinder {
    private Disposable listDisposable;
    private Disposable receiveDisposable;
    /**
     * Next page to request, starting at 1.
     */
    private int pageIndex = 1;

    public void loadPage(VoucherExchangeRecordDelegate mCallback, boolean needRefresh) {
        if (listDisposable == null) {
            // The reset happens inside the guard, so a refresh asked for during a pending load is
            // lost rather than queued.
            if (needRefresh) {
                pageIndex = 1;
            }
            listDisposable = RetrofitHelper.create(PayApi.class).queryVoucherExchangeRecordList(pageIndex)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> {
                        // Cleared before the delegate calls, so a new load is already allowed when
                        // they run.
                        listDisposable = null;
                        List<VoucherExchangeInfo> infos = resultResponse.getResult();
                        boolean dataEmpty = infos.isEmpty();
                        if (mCallback != null) {
                            // The branch is chosen by the field at response time. Page 1 replaces
                            // the records or shows the empty view, and later pages append or end
                            // loading. For example, after pages 1 and 2 have loaded, pageIndex is
                            // 3; an empty page 3 calls finishLoading and leaves it at 3.
                            if (pageIndex == 1) {
                                if (dataEmpty) {
                                    mCallback.showEmptyView();
                                } else {
                                    mCallback.showRecords(infos);
                                    pageIndex++;
                                }
                            } else {
                                if (dataEmpty) {
                                    mCallback.finishLoading();
                                } else {
                                    mCallback.appendRecords(infos);
                                    pageIndex++;
                                }
                            }
                        }
                        Logger.info("VoucherExchangeRecordDataBinder", "获取代金券兑换记录成功==");
                    }, throwable -> {
                        if (mCallback != null) {
                            // Errors leave pageIndex as it was, so the next call retries the same
                            // page. A failed first page shows the empty view, and a failed later
                            // page only ends loading.
                            if (pageIndex == 1) {
                                mCallback.showEmptyView();
                            } else {
                                mCallback.finishLoading();
                            }
                        }
                        listDisposable = null;
                        Logger.errorObjects("VoucherExchangeRecordDataBinder", "获取代金券兑换记录失败==", throwable.getMessage());
                    });
        }
    }

    /**
     * Claims by the record's id through the same receiveVoucher call the wallet screen uses with
     * an activity code. The list is not reloaded; the delegate gets the server message plus the
     * position of the record.
     */
    public void receiveVoucher3(VoucherExchangeInfo exchangeInfo, VoucherExchangeRecordDelegate mCallback, int position) {
        if (receiveDisposable == null) {
            receiveDisposable = RetrofitHelper.create(PayApi.class).receiveVoucher(exchangeInfo.getId())
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> {
                        receiveDisposable = null;
                        if (mCallback != null) {
                            mCallback.showReceiveSuccessDialog(resultResponse.getMessage(), position);
                        }
                        Logger.info("VoucherExchangeRecordDataBinder", "领取代金券成功==");
                    }, throwable -> {
                        // Server-side ApiException messages are shown as is; anything else gets a
                        // fixed failure toast.
                        if (throwable instanceof ApiException) {
                            UIToast.show(throwable.getMessage());
                        } else {
                            UIToast.show("领取失败");
                        }
                        // Cleared on failure too, so the user can try the same record again.
                        receiveDisposable = null;
                        Logger.errorObjects("VoucherExchangeRecordDataBinder", "领取代金券失败==", throwable.getMessage());
                    });

        }
    }

    /**
     * Clears each field after disposing it, because the callbacks that would null it no longer
     * run.
     */
    public void dispose() {
        if (listDisposable != null) {
            listDisposable.dispose();
            listDisposable = null;
        }
        if (receiveDisposable != null) {
            receiveDisposable.dispose();
            receiveDisposable = null;
        }
    }
}
