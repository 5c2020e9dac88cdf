package com.zero.xbzx.api.user;

import io.reactivex.Observable;

import com.zero.xbzx.api.user.model.CertificatingParams;
import com.zero.xbzx.common.okhttp.result.ResultResponse;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 用户认证接口
 */
public interface CertificateApi {

    /**
     * 检查教师职能认证
     */
    @GET("rate/certification/findOne")
    Observable<ResultResponse<CertificatingParams>> checkCareerTeacherCertification();

    /**
     * 老师提交职能认证
     * @param params
     * @return
     */
    @POST("rate/certification")
    Observable<ResultResponse<CertificatingParams>> submitCareerTeacherCertification(@Body CertificatingParams params);

    /**
     * 检查大学生学生认证
     * @return
     */
    @GET("rate/authentication/findOne")
    Observable<ResultResponse<CertificatingParams>> checkCollegeStudentCertification();


    /**
     * 大学生提交认证
     * @param params
     * @return
     */
    @POST("rate/authentication")
    Observable<ResultResponse<CertificatingParams>> submitCollegeStudentCertification(@Body CertificatingParams params);


    /**
     * 认证时图片上传
     * @param images
     * @return
     */
    @Multipart
    @POST("fileserver/api/upload")
    Observable<ResultResponse<List<String>>> uploadPicture(@Part List<MultipartBody.Part> images);
}
