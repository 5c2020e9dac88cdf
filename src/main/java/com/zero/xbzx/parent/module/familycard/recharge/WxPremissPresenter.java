/*
 * Sends a WXPremiss request for a child and passes the "data" string from the reply to an
 * AutoRechargeView's openWebview. A single disposable keeps one request in flight, and both
 * handlers clear it before doing anything else.
 */
package com.zero.xbzx.parent.module.familycard.recharge;

import android.util.Log;

import com.google.gson.JsonObject;
import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.common.exception.ApiException;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.parent.module.familycard.view.AutoRechargeView;
import com.zero.xbzx.ui.UIToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class WxPremissPresenter implements DataBinder {
    private Disposable disposable;

    public void requestWxPremiss(final AutoRechargeView autoRechargeView, String childTid, int typeId, int payTypeId) {
        if (disposable == null) {
            // The first argument is fixed at 0; the child, type and pay type come from the caller.
            disposable = RetrofitHelper.create(PayApi.class).WXPremiss(0,childTid, typeId, payTypeId)
                    .subscribeOn(Schedulers.io()).flatMap(ResultUtils::processorResult).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onWxPremissResponse(autoRechargeView, resultResponse), this::onWxPremissError);
        }
    }

    private void onWxPremissResponse(AutoRechargeView autoRechargeView, ResultResponse resultResponse) throws Exception {
        disposable = null;
            // The result must be a JSON object with a string under "data"; otherwise the cast or
            // getString throws.
            JsonObject result = (JsonObject) resultResponse.getResult();
            JSONObject jsonObject = new JSONObject(result.toString());
            String data = jsonObject.getString("data");
            autoRechargeView.openWebview(data);
    }

    private void onWxPremissError(Throwable throwable) throws Exception {
        disposable = null;
        Log.e("WxPremissPresenter", "WXPremiss request failed", throwable);
        // Server-side errors arrive as ApiException and show their own message; anything else,
        // such as a network failure, shows the generic failure toast.
        if (throwable instanceof ApiException) {
            UIToast.show(throwable.getMessage());
        } else {
            UIToast.show("开通失败");
        }
    }

    public void cancelRequest() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
