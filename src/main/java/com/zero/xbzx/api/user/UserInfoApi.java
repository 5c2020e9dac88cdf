/*
 * Retrofit endpoints for profile and label data: user info, tutor types, the label tree, the
 * user's subjects and ability records, test answer records, label writes, profile edits,
 * achievements, a share preview, the idle teacher count and help feedback. The label writes take a
 * prebuilt RequestBody rather than a model, so the caller must serialize the id list to JSON
 * before calling them.
 */
package com.zero.xbzx.api.user;

import io.reactivex.Observable;

import com.google.gson.JsonObject;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.user.model.Helps;
import com.zero.xbzx.api.user.model.StudentStatistical;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.module.login.model.TutorBean;
import com.zero.xbzx.module.login.model.UserInfo;
import com.zero.xbzx.module.login.model.UserLabelTreeNode;
import com.zero.xbzx.module.usercenter.model.TutorSubject;

import java.util.ArrayList;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Most calls wrap their reply in ResultResponse; editUserInfo returns a bare Object, and the label
 * writes use ResultResponse with no type argument.
 */
public interface UserInfoApi {

    /**
     * Uses the same path as the no-argument queryUserInfo, and both return a raw JsonObject whose
     * fields the caller picks out.
     */
    @GET("admin/user/info")
    Observable<ResultResponse<JsonObject>> queryUserInfoSimple();

    @GET("xueba/label/teacherLabel")
    Observable<ResultResponse<ArrayList<TutorBean>>> getTutorTypes();

    @GET("xueba/label/deptTree")
    Observable<ResultResponse<UserLabelTreeNode>> getUserLabel();

    /**
     * The fixed headers mark the body as JSON. The raw ResultResponse leaves its result untyped,
     * so Gson falls back to generic maps and lists for it.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("rate/userLabel")
    Observable<ResultResponse> submitUserLabel(@Body RequestBody tutorIdList);

    /**
     * Returns the same UserLabelTreeNode type as getUserLabel, so one tree-handling path can serve
     * both calls.
     */
    @GET("rate/ability/findMySubjects")
    Observable<ResultResponse<UserLabelTreeNode>> getMySubjects();

    @GET("rate/ability")
    Observable<ResultResponse<ArrayList<TutorSubject>>> getTutorSubject();

    /**
     * Paged like the refund lists, with one page of AoGroup test records per call.
     */
    @GET("rate/answer/items")
    Observable<ResultResponse<ArrayList<AoGroup>>> getTutorTestRecord(@Query("page") int page);

    /**
     * editUserLabel and modifyUserLabel send the same PUT to rate/userLabel with the same headers
     * and body type, so either one produces the same request.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @PUT("rate/userLabel")
    Observable<ResultResponse> editUserLabel(@Body RequestBody tutorIDAll);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @PUT("rate/userLabel")
    Observable<ResultResponse> modifyUserLabel(@Body RequestBody tutorIDAll);

    /**
     * Returns a bare Object instead of ResultResponse, so the reply is not unwrapped the way the
     * other calls here are.
     */
    @PUT("admin/user/editInfo")
    Observable<Object> editUserInfo(@Body UserInfo userInfo);

    /**
     * 获取老师信息
     * @return
     */
    @GET("rate/userinfo/detail")
    Observable<ResultResponse<JsonObject>> queryUserInfoDetail();
    /**
     * 获取用户信息
     * @return
     */
    @GET("admin/user/info")
    Observable<ResultResponse<JsonObject>> queryUserInfo();

    /**
     * 获取用户信息
     * @return
     */
    @GET("admin/user")
    Observable<ResultResponse<JsonObject>> queryUserInfo(@Query("username") String mobile);


    /**
     * 老师获取自己的成就
     * @return
     */
    @GET("xueba/teacher/home/achievement")
    Observable<ResultResponse<JsonObject>> teacherAchievement();

    /**
     * 学生获取自己的成就
     * @return
     */
    @GET("xueba/student/home/achievement")
    Observable<ResultResponse<JsonObject>> studentAchievement();

    /**
     * 学生预览数据
     * @return
     */
    @GET("xueba/student/home/share")
    Observable<ResultResponse<StudentStatistical>> studentClock();

    /**
     * 可以提问的老师数量
     * @return
     */
    @GET("socket/teacher/idleCount")
    Observable<ResultResponse<Integer>> getTeacherCount();

    /**
     * 帮助
     * @param help
     * @return
     */
    @POST("feedback/help")
    Observable<ResultResponse<Object>> userhelp(@Body Helps help);

}
