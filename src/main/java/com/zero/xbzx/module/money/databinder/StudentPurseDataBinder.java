/*
 * Drives the student wallet screen: it loads account details and the first page of vouchers,
 * redeems an exchange code, and claims an activity voucher. Each of these runs as its own request
 * on an IO thread and reports on the main thread. Each of the four Disposable fields is non-null
 * only while its request is pending, and a call of the same kind made meanwhile is dropped. The
 * account response also records whether the parent card is open, which is read through
 * isParentCardOpen. release disposes whatever is still pending, after which none of those
 * callbacks run.
 */
package com.zero.xbzx.module.money.databinder;

import android.text.TextUtils;

import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.api.pay.model.AccountInfo;
import com.zero.xbzx.common.exception.ApiException;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.money.delegate.PurseView;
import com.zero.xbzx.module.money.presenter.StudentPurseActivity;
import com.zero.xbzx.ui.UIToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class StudentPurseDataBinder implements DataBinder {
    private Disposable accountDisposable;
    private Disposable voucherDisposable;
    private Disposable exchangeDisposable;
    private Disposable receiveDisposable;
    /**
     * False until an account response arrives whose open-parent-card flag is non-zero. A null
     * account leaves the previous value in place.
     */
    private boolean parentCardOpen;

    /**
     * Starts both requests at once without waiting; they complete independently and in either
     * order.
     */
    public void loadData(PurseView mView) {
        loadAccount(mView);
        loadVouchers(mView);
    }

    private void loadAccount(PurseView mView) {
        if (accountDisposable == null) {
            accountDisposable = RetrofitHelper.create(PayApi.class).queryAccount()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> {
                        AccountInfo mAccountInfo = resultResponse.getResult();
                        if (mAccountInfo != null) {
                            // Any non-zero flag counts as open: 1 gives true and 0 gives false.
                            parentCardOpen = mAccountInfo.getIsOpenParentCard() != 0;
                        }
                        // The view receives the account even when it is null.
                        mView.showAccountInfo(mAccountInfo);
                        accountDisposable = null;
                        // A failed account load is only logged; the view is not told.
                        Logger.info("StudentPurseDataBinder", "获取学生钱包信息成功==");
                    }, throwable -> {
                        accountDisposable = null;
                        Logger.errorObjects("StudentPurseDataBinder", "获取学生钱包信息失败==", throwable.getMessage());
                    });
        }
    }

    private void loadVouchers(PurseView mView) {
        if (voucherDisposable == null) {
            // Always asks for page 1 of the voucher list.
            voucherDisposable = RetrofitHelper.create(PayApi.class).queryMyVoucherList(1).subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> {
                        voucherDisposable = null;
                        if (mView != null) {
                            // A failed voucher load is only logged, so the view keeps whatever it
                            // showed before.
                            mView.showVouchers(resultResponse.getResult());
                        }
                        Logger.info("StudentPurseDataBinder", "获取代金券信息成功==");
                    }, throwable -> {
                        voucherDisposable = null;
                        Logger.errorObjects("StudentPurseDataBinder", "获取代金券信息失败==", throwable.getMessage());
                    });
        }
    }

    public void exchangeVoucher(StudentPurseActivity mActivity, String exchangeCode) {
        if (exchangeDisposable == null) {
            // A blank code shows a prompt toast and sends nothing. The check sits inside the
            // pending guard, so while an exchange is running even a blank code is ignored without
            // a toast.
            if (TextUtils.isEmpty(exchangeCode)) {
                UIToast.show("输入兑换码");
                return;
            }
            exchangeDisposable = RetrofitHelper.create(PayApi.class).voucherExchange(exchangeCode).subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> {
                        exchangeDisposable = null;
                        if (mActivity != null) {
                            // The dialog gets both the result payload and the server message of
                            // the response.
                            mActivity.showVoucherDialog(resultResponse.getResult(), resultResponse.getMessage());
                        }
                        Logger.info("StudentPurseDataBinder", "兑换码兑换代金券成功==");
                    }, throwable -> {
                        // An ApiException carries a message from the server, which is shown as is.
                        // Any other failure, such as a network error, gets a fixed failure toast.
                        if (throwable instanceof ApiException) {
                            UIToast.show(throwable.getMessage());
                        } else {
                            UIToast.show("兑换失败");
                        }
                        exchangeDisposable = null;
                        Logger.errorObjects("StudentPurseDataBinder", "兑换码兑换代金券失败==", throwable.getMessage());
                    });
        }
    }

    public void receiveVoucher2(PurseView mView, String activityCode) {
        if (receiveDisposable == null) {
            // Unlike exchangeVoucher, a blank activity code returns without any toast.
            if (TextUtils.isEmpty(activityCode)) {
                return;
            }

            receiveDisposable = RetrofitHelper.create(PayApi.class).receiveVoucher(activityCode).subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> {
                        receiveDisposable = null;
                        if (mView != null) {
                            // Reloads page 1 of vouchers so the claimed one appears. If a voucher
                            // load is already pending, its guard skips this reload.
                            loadVouchers(mView);
                            mView.showReceiveSuccess(resultResponse.getMessage());
                        }
                        Logger.info("StudentPurseDataBinder", "领取代金券成功==");
                    }, throwable -> {
                        if (throwable instanceof ApiException) {
                            UIToast.show(throwable.getMessage());
                        } else {
                            UIToast.show("领取失败");
                        }
                        receiveDisposable = null;
                        Logger.errorObjects("StudentPurseDataBinder", "领取代金券失败==", throwable.getMessage());
                    });
        }
    }

    /**
     * Reflects only the most recent non-null account response.
     */
    public boolean isParentCardOpen() {
        return parentCardOpen;
    }

    /**
     * Disposed requests deliver no callbacks, so their own nulling never runs. Each field is
     * cleared here so that later calls can start new requests.
     */
    public void release() {
        if (accountDisposable != null) {
            accountDisposable.dispose();
            accountDisposable = null;
        }
        if (voucherDisposable != null) {
            voucherDisposable.dispose();
            voucherDisposable = null;
        }
        if (exchangeDisposable != null) {
            exchangeDisposable.dispose();
            exchangeDisposable = null;
        }
        if (receiveDisposable != null) {
            receiveDisposable.dispose();
            receiveDisposable = null;
        }
    }
}
