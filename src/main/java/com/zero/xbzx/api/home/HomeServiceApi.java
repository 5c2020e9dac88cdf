/*
 * Retrofit calls for managing bound children: listing them, binding one by mobile number, updating
 * a child's remark, checking a child account by code or by password, and reading a child's study
 * record.
 */
package com.zero.xbzx.api.home;

import io.reactivex.Observable;

import com.zero.xbzx.api.user.model.StudentStatistical;
import com.zero.xbzx.common.okhttp.result.ResultResponse;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface HomeServiceApi {

    @GET("xueba/bindingChild/children")
    Observable<ResultResponse<List<BindingChild>>> getBoundChildren();

    @POST("xueba/bindingChild/add")
    Observable<ResultResponse<Object>> bindChild(@Query("mobile") String mobile, @Query("ticket") String ticket);

    /**
     * update sends only the remark and returns a BindingChild. The two verify calls sit under
     * admin/user rather than xueba, and both return VerifyChild.
     */
    @PUT("xueba/bindingChild/update")
    Observable<ResultResponse<BindingChild>> update(@Query("childname") String childName, @Query("remark") String remark);

    @POST("admin/user/verifyCode")
    Observable<ResultResponse<VerifyChild>> verifyCode(@Query("mobile") String mobile, @Query("code") String code);

    @POST("admin/user/verifyPassword")
    Observable<ResultResponse<VerifyChild>> verifyPassword(@Query("mobile") String mobile, @Query("password") String password);

    @GET("xueba/parent/home/studyRecord")
    Observable<ResultResponse<StudentStatistical>> studyRecord(@Query("childname") String childName);
}
