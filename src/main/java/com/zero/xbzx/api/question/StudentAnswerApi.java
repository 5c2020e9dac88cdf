/*
 * Retrofit endpoints a student calls on an existing question group, each keyed by the groupId
 * query parameter.
 */
package com.zero.xbzx.api.question;

import io.reactivex.Observable;

import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.okhttp.result.ResultResponse;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The POST calls return the updated AoGroup, so the caller can replace its local copy of the group
 * with the reply.
 */
public interface StudentAnswerApi {

    /**
     * 切换到沟通
     * @return
     */
    @POST("xueba/group/communicate")
    Observable<ResultResponse<AoGroup>> changeStateToCommunicating(@Query("groupId") String groupId);

    /**
     * 服务走向结束，发起人追问
     * @return
     */
    @POST("xueba/group/reAskQuestion")
    Observable<ResultResponse<AoGroup>> reAskQuestion(@Query("groupId") String groupId);

    /**
     * 发起限时提问
     * @return
     */
    @POST("xueba/group/priceAskQuestion")
    Observable<ResultResponse<AoGroup>> addPriceAskQuestion(@Query("groupId") String groupId);

    /**
     * 加钱
     * @return
     */
    @POST("xueba/group/incrMoney")
    Observable<ResultResponse<AoGroup>> addQuestionMoney(@Query("groupId") String groupId);

    /**
     * Withdraws the question through a GET request, and its result is typed only as Object.
     */
    @GET("xueba/group/repeal")
    Observable<ResultResponse<Object>> cancelAsk(@Query("groupId") String groupId);
}
