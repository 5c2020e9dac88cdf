/*
 * Retrofit calls for the rating flow: submitting a comment in either direction, loading the tag
 * lists offered when commenting, reading back a stored comment per group, and querying price lists
 * and a teacher's answer statistics. CommentRequestParams is both the JSON body of the two submit
 * calls and the result of the two read-back calls, so a change to its fields affects both.
 */
package com.zero.xbzx.api.evaluation;

import io.reactivex.Observable;

import com.zero.xbzx.api.chat.model.message.AoInvitation;
import com.zero.xbzx.api.evaluation.model.TeacherAnswerStaticInfo;
import com.zero.xbzx.common.okhttp.result.ResultResponse;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The submit calls return ResultResponse<Object>, so only success or failure is typed.
 * getPriceList's path ends in the literal word groupId, while the id itself goes in the query.
 */
public interface EvaluationApi {

    /**
     * 家长对老师进行评价
     */
    @POST("xueba/evaluate/scomment")
    Observable<ResultResponse<Object>> commentTeacher(@Body CommentRequestParams params);

    /**
     * 出题者对学生的回答进行评价
     */
    @POST("xueba/evaluate/tcomment")
    Observable<ResultResponse<Object>> commentStudent(@Body CommentRequestParams params);

    /**
     * 获取评论标签
     */
    @GET("xueba/feature/all")
    Observable<ResultResponse<CommentTagsResult>> getCommentTags();

    /**
     * 解答者的优点标签
     */
    @GET("xueba/feature/quality")
    Observable<ResultResponse<CommentTagsResult>> getJudgeLabelList();

    /**
     * 获取出题者设置的价钱列表
     */
    @GET("xueba/answer/groupId")
    Observable<ResultResponse<List<AoInvitation>>> getPriceList(@Query("groupId") String groupId);

    /**
     * 查询家长对老师评论的评价信息
     */
    @GET("xueba/evaluate/tinfo")
    Observable<ResultResponse<CommentRequestParams>> getTeacherEvaluateResult(@Query("groupId") String groupId);

    /**
     * 查询老师对家长评论的评价信息
     */
    @GET("xueba/evaluate/sinfo")
    Observable<ResultResponse<CommentRequestParams>> getStudentEvaluateResult(@Query("groupId") String groupId);

    /**
     * 查询老师的相关信息
     */
    @GET("xueba/evaluate/teacherSampleStatistical")
    Observable<ResultResponse<TeacherAnswerStaticInfo>> queryTeacherAnswerInfo(@Query("username") String teacherName);
}
