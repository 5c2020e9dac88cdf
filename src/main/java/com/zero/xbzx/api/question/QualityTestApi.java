/*
 * Retrofit declarations for the quality spot-check flow, each returning an RxJava Observable that
 * wraps the server reply in ResultResponse. No request is sent until the Observable is subscribed.
 */
package com.zero.xbzx.api.question;

import io.reactivex.Observable;

import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.question.model.QualityJudgeParams;
import com.zero.xbzx.api.question.model.ReviewGroup;
import com.zero.xbzx.common.okhttp.result.ResultResponse;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * A caller can check whether spot checks are open, open them, join or decline a group's check by
 * groupId, load that group's chat messages and post a judgment built from QualityJudgeParams.
 * Joining uses POST and returns a ReviewGroup that carries the group's review progress.
 */
public interface QualityTestApi {

    /**
     * 获取抽检开放状态true open false close
     *
     * @return
     */
    @GET("xueba/quality/isopen")
    Observable<ResultResponse<Boolean>> getQualityTestOpenState();

    /**
     * 老师开启质检
     * @return
     */
    @POST("xueba/quality/open")
    Observable<ResultResponse<Boolean>> openQualityTest();

    /**
     * 加入质检
     *
     * @param groupId
     * @return
     */
    @POST("xueba/quality/into")
    Observable<ResultResponse<ReviewGroup>> getQualityTestStatistic(@Query("groupId") String groupId);

    /**
     * 不参与质检
     *
     * @param id
     * @return
     */
    @POST("xueba/quality/back")
    Observable<ResultResponse<Boolean>> notQualityTest(@Query("groupId") String id);

    /**
     * 获取质检聊天记录
     *
     * @param groupId
     * @return
     */
    @GET("xueba/message/quality")
    Observable<ResultResponse<List<AoMessage>>> getQualityQuestionMessageList(@Query("groupId") String groupId);

    /**
     * 提交评论结果
     *
     * @param judgeParams
     * @return
     */
    @POST("xueba/quality/judge")
    Observable<ResultResponse<Boolean>> judgeQualityQuestion(@Body QualityJudgeParams judgeParams);
}
