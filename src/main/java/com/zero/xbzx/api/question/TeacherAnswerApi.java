/*
 * Retrofit endpoints for the teacher side of answering: status and statistics queries, grabbing or
 * quoting a price for a question group, giving up or deleting, submitting and switching to
 * communication, taking rest, and test questions. Calls at group level take groupId, while calls
 * on an existing answer take answerId, so the caller must hold the id that matches the step.
 * Replies come as ResultResponse inside an RxJava Observable, and several are raw JsonObject or
 * Object, which leaves parsing to the caller.
 */
package com.zero.xbzx.api.question;

import io.reactivex.Observable;

import com.google.gson.JsonObject;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.okhttp.result.ResultResponse;

import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths that begin with a slash, such as the two statistics paths and the testing notify list,
 * resolve against the host root rather than the path of the base URL. Adding or removing that
 * slash changes which URL is hit.
 */
public interface TeacherAnswerApi {

    /**
     * 获取轮训状态信息
     * @return
     */
    @GET("xueba/teacher/home/teacherStatus")
    Observable<ResultResponse<JsonObject>> queryTeacherRestState();

    /**
     * 获取老师答题统计信息
     * @return
     */
    @GET("/xueba/teacher/home/statistical")
    Observable<ResultResponse<TeacherDataStatistics>> queryTeacherDataStatistics();

    /**
     * 获取老师答题统计信息
     * @return
     */
    @GET("/xueba/teacher/home/todayStatistical")
    Observable<ResultResponse<TeacherAnswerInoStatistics>> queryTeacherDataStatisticsNew();

    /**
     * 老师抢单
     * @param id
     * @return
     */
    @POST("xueba/answer/respond")
    Observable<ResultResponse<AoGroup>> answerQuestion(
            @Query("groupId") String id,
            @Query("money") int money
    );

    /**
     * 老师取消回复
     * @param groupId
     * @return
     */
    @POST("xueba/answer/respondGiveup")
    Observable<ResultResponse<Object>> giveUpAnswerQuotation(@Query("groupId") String groupId);

    /**
     * 删除老师回复
     * @param answerId
     * @return
     */
    @DELETE("xueba/answer/{answerId}")
    Observable<ResultResponse<Boolean>> deleteQuestion(@Path("answerId") String answerId);

    /**
     * 会话中的老师取消回复
     * @param answerId
     * @return
     */
    @POST("xueba/answer/giveup")
    Observable<ResultResponse<Object>> giveUpAnswer(@Query("answerId") String answerId);

    /**
     * 报价
     * @return
     */
    @POST("xueba/answer/quotation")
    Observable<ResultResponse<AoGroup>> submitQuotation(@Query("groupId") String groupId,@Query("money") int money);

    /**
     * Submits the answer named by answerId and returns an untyped body. Test answers use the
     * separate rate/answer/submit endpoint.
     */
    @POST("xueba/answer/submit")
    Observable<ResultResponse<Object>> submitAnswer(@Query("answerId") String answerId);

    /**
     * 切换到沟通
     * @return
     */
    @POST("xueba/answer/communicate")
    Observable<ResultResponse<AoGroup>> changeStateToCommunicating(@Query("answerId") String answerId);

    /**
     * 请假
     * @return
     */
    @POST("xueba/teacher/home/takeRest")
    Observable<ResultResponse<JsonObject>> takeRest(@Query("status") int status);

    /**
     * 老师获取测试信息
     * @param page
     * @return
     */
    @GET("/rate/testing/notifyList")
    Observable<ResultResponse<List<TeacherTestInfo>>> queryTestInfo(@Query("page") int page);

    /**
     * 老师提交测试答案
     * @param id
     * @return
     */
    @POST("rate/answer/submit")
    Observable<ResultResponse<Object>> submitTestAnswer(@Query("answerId") String id);

    /**
     * 获取回复消息
     * @return
     */
    @GET("xueba/answer/groupId")
    Observable<ResultResponse<Object>> queryQuotationList(@Query("groupId") String groupId);
}
