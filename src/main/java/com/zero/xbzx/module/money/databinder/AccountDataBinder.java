/*
 * Fetches the account over the pay API and shows its amount on a MyPurseView. loadAccount runs the
 * query on the IO scheduler, unwraps it with ResultUtils.processorResult, and delivers it to
 * onAccountLoaded or onAccountError on the main thread. The disposable field serves as an
 * in-flight flag, and both callbacks reset it.
 */
package com.zero.xbzx.module.money.databinder;

import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.api.pay.model.AccountInfo;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.money.delegate.MyPurseView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AccountDataBinder implements DataBinder {

    private Disposable disposable;

    public void loadAccount(MyPurseView myPurseView) {
        // A non-null disposable means a query is still pending, so repeat calls are dropped until
        // one of the callbacks clears it.
        if (disposable == null) {
            disposable = RetrofitHelper.create(PayApi.class).queryAccount()
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onAccountLoaded(myPurseView, resultResponse),
                            throwable -> onAccountError(throwable));
        }
    }

    private void onAccountLoaded(MyPurseView myPurseView, ResultResponse<AccountInfo> resultResponse) throws Exception {
        myPurseView.showBalance(resultResponse.getResult().getAmount());
        disposable = null;
    }

    private void onAccountError(Throwable throwable) throws Exception {
        disposable = null;
    }

}
