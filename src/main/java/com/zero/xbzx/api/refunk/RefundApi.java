/*
 * Retrofit endpoints for student appeals: post a refund request with an AoStudentAppeal body and
 * fetch appeal lists one page at a time.
 */
package com.zero.xbzx.api.refunk;

import io.reactivex.Observable;

import com.zero.xbzx.common.okhttp.result.ResultResponse;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RefundApi {

    @POST("xueba/appeal/student/refund")
    Observable<ResultResponse<Object>> askRefund(@Body AoStudentAppeal studentAppeal);

    /**
     * Both list calls take a page index and return one page of AoStudentAppeal; they differ only
     * in path.
     */
    @GET("xueba/appeal/student/infos")
    Observable<ResultResponse<List<AoStudentAppeal>>> getRefundManagerList(@Query("page") int page);

    @GET("xueba/appeal/student/recevier")
    Observable<ResultResponse<List<AoStudentAppeal>>> getRefundList(@Query("page") int page);
}
