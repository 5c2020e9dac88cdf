/*
 * Loads a paged list of trade records for the logged-in user and pushes each page into a
 * TradeDetailView. refresh chooses the page to request. loadPage runs one request on an IO thread
 * and reports on the main thread. pageIndex is shared state that advances only after a non-empty
 * page, so the next non-refresh call fetches the following page.
 */
package com.zero.xbzx.module.money.databinder;

import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.money.delegate.TradeDetailView;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class OrderDetailDataBinder implements DataBinder {
    /**
     * Next page to request, starting at 1. A failed or empty response leaves it unchanged, so
     * calling refresh(false) again asks for the same page.
     */
    private int pageIndex = 1;
    private Disposable orderDisposable;

    /**
     * Example: refresh(true) requests page 1, and if it returns rows pageIndex becomes 2.
     * refresh(false) then requests page 2; an empty page 2 calls finishLoading and pageIndex stays
     * 2.
     */
    public void refresh(boolean isRefresh, TradeDetailView tradeDetailView) {
        if (isRefresh) {
            pageIndex = 1;
        }
        loadPage(tradeDetailView, pageIndex);
    }

    private void loadPage(TradeDetailView tradeDetailView, int pageIndex) {
        // Cancelling first means a newer call always replaces a request still in flight, so the
        // older request's callbacks never reach the view.
        cancelRequest();
        if (orderDisposable == null) {
            orderDisposable = RetrofitHelper.create(PayApi.class).queryOrderDetail(LoginPrefs.getUserName(), pageIndex)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> {
                        List result = resultResponse.getResult();
                        // A null result is treated the same as an empty list.
                        boolean dataEmpty = result == null || result.isEmpty();
                        if (tradeDetailView != null) {
                            // Reads the field at response time, not the parameter of the same
                            // name, to choose between first-page and next-page handling.
                            if (this.pageIndex == 1) {
                                if (dataEmpty) {
                                    tradeDetailView.showEmptyState();
                                } else {
                                    tradeDetailView.showTradeDetails(result);
                                    this.pageIndex++;
                                }
                            } else {
                                if (dataEmpty) {
                                    tradeDetailView.finishLoading();
                                } else {
                                    tradeDetailView.appendTradeDetails(result);
                                    this.pageIndex++;
                                }
                            }
                        }
                        orderDisposable = null;
                    }, throwable -> {
                        // On error the first page shows the empty state, while a later page only
                        // ends loading; pageIndex is not touched.
                        if (tradeDetailView != null) {
                            if (this.pageIndex == 1) {
                                tradeDetailView.showEmptyState();
                            } else {
                                tradeDetailView.finishLoading();
                            }
                        }
                        orderDisposable = null;
                    });
        }
    }

    private void cancelRequest() {
        if (orderDisposable != null) {
            orderDisposable.dispose();
            orderDisposable = null;
        }
    }
}
