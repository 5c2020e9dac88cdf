package com.zero.xbzx.common.okhttp.result;

import com.zero.xbzx.common.exception.ApiException;

import io.reactivex.Observable;

public class ResultUtils {

    /**
     * Passes a Success response on unchanged; any other code (or a missing one) becomes an
     * ApiException carrying the server's message.
     */
    public static <T> Observable<ResultResponse<T>> processorResult(ResultResponse<T> response) {
        if (response != null && response.getCode() == ResultCode.Success) {
            return Observable.just(response);
        }
        if (response == null) {
            return Observable.error(new ApiException(ResultCode.Undefine, "empty response"));
        }
        return Observable.error(new ApiException(response.getCode(), response.getMessage()));
    }
}
