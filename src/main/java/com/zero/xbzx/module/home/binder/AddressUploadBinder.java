/*
 * Sends the device's coordinates and address text to the server through AppServiceApi on an IO
 * thread, only logging the outcome.
 */
package com.zero.xbzx.module.home.binder;

import android.annotation.SuppressLint;

import com.zero.xbzx.api.app.AppServiceApi;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;

import io.reactivex.schedulers.Schedulers;

public class AddressUploadBinder implements DataBinder {

    @SuppressLint("CheckResult")
    public void uploadAddress(String latitude, String longitude, String address) {
        // The returned Disposable is dropped, so the request cannot be cancelled and nothing
        // reaches the caller; both callbacks only log.
        RetrofitHelper.create(AppServiceApi.class).upAddress(latitude, longitude, address)
                .subscribeOn(Schedulers.io()).subscribe(AddressUploadBinder::onUploadSuccess, AddressUploadBinder::onUploadFailure);
    }

    private static void onUploadSuccess(Object o) throws Exception {
        Logger.debug("jdoe", "upload  success===========");
    }

    private static void onUploadFailure(Throwable throwable) throws Exception {
        Logger.debug("jdoe", "upload  failed===========");
    }
}
