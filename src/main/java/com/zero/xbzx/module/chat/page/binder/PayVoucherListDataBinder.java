/*
 * Loads the payment voucher list for PayVoucherActivity and shows either the vouchers or an empty
 * state. loadVoucherList picks the recharge or the pay voucher endpoint and subscribes on an io
 * thread. It passes the response through ResultUtils.processorResult and hands it to callbacks on
 * the main thread. The single disposable field marks a pending request. It is set when a load
 * starts and cleared by either callback or by dispose, and while it is set, further loads are
 * ignored.
 */
package com.zero.xbzx.module.chat.page.binder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.api.pay.model.PayVoucherInfo;
import com.zero.xbzx.api.pay.model.VoucherInfo;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.chat.page.question.PayVoucherActivity;

import java.util.ArrayList;
import java.util.List;

public class PayVoucherListDataBinder implements DataBinder
{
    private Disposable disposable;

    public void loadVoucherList(final PayVoucherActivity activity, boolean isRechare, boolean isHasEnablePay)
    {
        // A call made while a load is pending does nothing, so its activity and flags are dropped
        // rather than queued.
        if(null == disposable)
        {
            Observable<ResultResponse<PayVoucherInfo>> observable;
            if(isRechare)
            {
                // In recharge mode with nothing payable, the screen goes straight to empty and no
                // request is made, so disposable stays null and a later call can still load.
                if(!isHasEnablePay)
                {
                    activity.showEmpty();
                    return;
                }
                observable = RetrofitHelper.create(PayApi.class).getRechargeVoucherList();
            }
            else
            {
                observable = RetrofitHelper.create(PayApi.class).getVoucherPayList();
            }
            disposable = observable.subscribeOn(Schedulers.io()).flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onVoucherListLoaded(activity, result),
                            throwable -> onVoucherListError(activity, throwable));
        }
    }

    private void onVoucherListLoaded(PayVoucherActivity activity, ResultResponse<PayVoucherInfo> response) throws Exception
    {
        // Cleared before any UI work so the next loadVoucherList call can start a fresh request.
        disposable = null;
        PayVoucherInfo voucherInfo = response.getResult();

        // Available vouchers go ahead of disabled ones: 2 available and 1 disabled give a 3-item
        // list with the available two first. A null result, or two null or empty lists, yields an
        // empty list and the empty view.
        List<VoucherInfo> voucherInfoList = new ArrayList<>();
        if(null != voucherInfo)
        {
            if(null != voucherInfo.getAvailableVoucherList() && !voucherInfo.getAvailableVoucherList().isEmpty())
            {
                voucherInfoList.addAll(voucherInfo.getAvailableVoucherList());
            }
            if(null != voucherInfo.getDisableVoucherList() && !voucherInfo.getDisableVoucherList().isEmpty())
            {
                voucherInfoList.addAll(voucherInfo.getDisableVoucherList());
            }
        }

        boolean isVoucherInfosEmpty = voucherInfoList.isEmpty();
        if(null != activity)
        {
            if(isVoucherInfosEmpty)
            {
                activity.showEmpty();
            }
            else
            {
                activity.showVouchers(voucherInfoList);
            }
        }

        Logger.debug("PayVoucherListDataBinder", "获取代金券信息成功");
    }

    private void onVoucherListError(PayVoucherActivity activity, Throwable throwable) throws Exception
    {
        if(null != activity)
        {
            // A failed request shows the same empty view as a successful empty result.
            activity.showEmpty();
        }
        disposable = null;
        Logger.debugObjects("PayVoucherListDataBinder", "获取代金券信息失败====", throwable.getMessage());
    }

    /**
     * Cancels a pending load so neither callback reaches the activity; clearing the field lets a
     * later load start again.
     */
    public void dispose()
    {
        if(null != disposable)
        {
            disposable.dispose();
            disposable = null;
        }
    }
}
