/*
 * Loads the account info and passes the whole AccountInfo to an AccountBalanceView. loadAccount
 * runs the query on the IO scheduler and delivers it on the main thread. The disposable field
 * serves as an in-flight flag that both callbacks clear. dispose cancels a pending query so that
 * no callback reaches the view afterwards.
 */
package com.zero.xbzx.module.money.databinder;

import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.api.pay.model.AccountInfo;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.money.delegate.AccountBalanceView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 查询学生钱包信息
 */
public class StudentAccountBalanceDataBinder implements DataBinder {

    private Disposable disposable;

    public void loadAccount(AccountBalanceView myPurseView) {
        // Repeat calls are ignored while the query is pending.
        if (disposable == null) {
            disposable = RetrofitHelper.create(PayApi.class).queryAccount()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onAccountLoaded(myPurseView, resultResponse),
                            throwable -> onAccountError(throwable));
        }
    }

    private void onAccountLoaded(AccountBalanceView accountBalanceView, ResultResponse<AccountInfo> resultResponse) throws Exception {
        accountBalanceView.showBalance(resultResponse.getResult());
        disposable = null;
        Logger.debug("StudentAccountBalanceDataBinder", "获取学生钱包信息成功==");
    }

    private void onAccountError(Throwable throwable) throws Exception {
        // The error is only logged; the view is left unchanged.
        disposable = null;
        Logger.debugObjects("StudentAccountBalanceDataBinder", "获取学生钱包信息失败==", throwable.getMessage());
    }

    public void dispose() {
        if (disposable != null) {
            disposable.dispose();
            // The field is reset after disposing so that a later loadAccount can start a fresh
            // query.
            disposable = null;
        }
    }
}
