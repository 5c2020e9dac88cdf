package com.zero.xbzx.api.question;

import a.a.l;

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
 * Quality check calls. The POST calls send groupId as a URL query parameter, not in the body. The
 * exception is judgeQualityQuestion, which sends QualityJudgeParams as the request body. Joining
 * returns a ReviewGroup, and the other calls return Boolean or the chat messages of the group.
 */
public interface QualityTestApi {

    /**
     * 获取抽检开放状态true open false close
     *
     * @return
     */
    @GET("xueba/quality/isopen")
    l<ResultResponse<Boolean>> getQualityTestOpenState();

    /**
     * 老师开启质检
     * @return
     */
    @POST("xueba/quality/open")
    l<ResultResponse<Boolean>> openQualityTest();

    /**
     * 加入质检
     *
     * @param groupId
     * @return
     */
    @POST("xueba/quality/into")
    l<ResultResponse<ReviewGroup>> getQualityTestStatistic(@Query("groupId") String groupId);

    /**
     * 不参与质检
     *
     * @param id
     * @return
     */
    @POST("xueba/quality/back")
    l<ResultResponse<Boolean>> notQualityTest(@Query("groupId") String id);

    /**
     * 获取质检聊天记录
     *
     * @param groupId
     * @return
     */
    @GET("xueba/message/quality")
    l<ResultResponse<List<AoMessage>>> getQualityQuestionMessageList(@Query("groupId") String groupId);

    /**
     * 提交评论结果
     *
     * @param judgeParams
     * @return
     */
    @POST("xueba/quality/judge")
    l<ResultResponse<Boolean>> judgeQualityQuestion(@Body QualityJudgeParams judgeParams);
}
