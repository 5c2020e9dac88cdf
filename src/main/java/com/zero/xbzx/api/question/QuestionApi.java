/*
 * Retrofit declaration of a single GET that returns the subject list for the current user, wrapped
 * in ResultResponse.
 */
package com.zero.xbzx.api.question;

import io.reactivex.Observable;

import com.zero.xbzx.common.okhttp.result.ResultResponse;

import java.util.List;

import retrofit2.http.GET;

public interface QuestionApi {

    /**
     * 根据当前用户的年级获取所有科目类型
     *
     * @return
     */
    @GET("xueba/label/subject")
    Observable<ResultResponse<List<SubjectInfo>>> getStudentSubjectList();

}
