/*
 * Declares the Retrofit endpoints for the question-and-answer chat: posting a question and its
 * messages, changing or closing a question's state, paging through group lists and message history
 * for the student and teacher sides, and fetching a test question. Each method returns an RxJava
 * Observable, so a request goes out only when a caller subscribes. Most responses come wrapped in
 * ResultResponse. The request bodies are AskQuestionParams and UpdateQuestionStateParams, which
 * carry AoGroup and AoMessage objects. The list calls take a page number that the server uses for
 * paging.
 */
package com.zero.xbzx.api.chat;

import io.reactivex.Observable;

import com.zero.xbzx.api.chat.model.AskQuestionParams;
import com.zero.xbzx.api.chat.model.UpdateQuestionStateParams;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.chat.model.message.AskQuestion;
import com.zero.xbzx.common.okhttp.result.ResultResponse;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserChatApi {

    /**
     * @param saId
     * @apiNote 查询试题
     */
    @POST("rate/answer/startTest")
    Observable<ResultResponse<AskQuestion>> queryTestQuestion(@Query("saId") String saId);

    /**
     * 提交提问消息到后台
     *
     * @param askQuestion
     */
    @POST("xueba/group/askQuestion")
    Observable<ResultResponse<AoGroup>> askQuestion(@Body AskQuestionParams askQuestion);

    /**
     * 更新提问状态
     *
     * @param updateQuestionStateParams
     * @return true 更新成功 false 更新失败
     */
    @POST("xueba/group/updateStatus")
    Observable<ResultResponse<Boolean>> updateQuestionState(@Body UpdateQuestionStateParams updateQuestionStateParams);

    /**
     * 添加提问消息到后台
     *
     * @param message
     */
    @POST("xueba/message")
    Observable<Object> addAskQuestionMessage(@Body AoMessage message);

    /**
     * 已解决
     *
     * @param groupId
     */
    @POST("xueba/group/solved")
    Observable<ResultResponse<Object>> questionSolved(@Query("groupId") String groupId);

    /**
     * 继续提问
     *
     * @param groupId
     */
    @POST("rate/answer/retry")
    Observable<ResultResponse<Object>> questionResume(@Query("groupId") String groupId);

    /**
     * 获取学生端群聊信息
     */
    @GET("xueba/group/info")
    Observable<ResultResponse<AoGroup>> getStudentGroupInfo(@Query("groupId") String groupId);

    /**
     * 请求提问群组列表
     */
    @GET("xueba/group/items")
    Observable<ResultResponse<List<AoGroup>>> getStudentGroupList(@Query("page") int page);

    /**
     * 请求老师解答的群组列表
     */
    @GET("xueba/answer/items")
    Observable<ResultResponse<List<AoGroup>>> getTeacherGroupList(@Query("page") int page);

    /**
     * 获取老师端群聊信息
     */
    @GET("xueba/answer/info")
    Observable<ResultResponse<AoGroup>> getTeacherGroupInfo(@Query("answerId") String answerId);

    /**
     * 获取群聊记录
     *
     * @param groupId
     */
    @GET("xueba/message/groupId")
    Observable<ResultResponse<List<AoMessage>>> getChatMessageRecordList(@Query("groupId") String groupId, @Query("page") int page);

    /**
     * @param groupId
     * @param page
     * @return 获取测试消息记录
     */
    @GET("rate/message/groupId")
    Observable<ResultResponse<List<AoMessage>>> getTestChatMessageRecordList(@Query("groupId") String groupId, @Query("page") int page);

    /**
     * 当前用户消息状态  是否允许发送新消息
     *
     * @return true 允许 false不允许
     */
    @GET("xueba/group/limit")
    Observable<ResultResponse<Boolean>> questionLimit();

    /**
     * 删除当前提问
     *
     * @param groupId
     */
    @DELETE("xueba/group/{groupId}")
    Observable<ResultResponse<Boolean>> deleteQuestion(@Path("groupId") String groupId);

}
