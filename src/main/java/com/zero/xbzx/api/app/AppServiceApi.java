package com.zero.xbzx.api.app;

import io.reactivex.Observable;

import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.module.login.model.VersionInfo;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit endpoints for app-level calls. Paths resolve against the client's base URL, except
 * uploadCrashLog, whose absolute URL replaces it. checkVersion puts both ints into the path.
 * upAddress sends its three strings as query parameters of a POST, with no body.
 */
public interface AppServiceApi {

    /**
     * 检测版本更新
     *
     * @param appId       appid
     * @param versionCode versionCode
     * @return 最新版本信息
     */
    @GET("version/checkByCode/{appId}/{versionCode}")
    Observable<ResultResponse<VersionInfo>> checkVersion(@Path("appId") int appId, @Path("versionCode") int
            versionCode);


    /**
     * 上传当前所在地址
     *
     * @param lat     当前纬度
     * @param lon     当前经度
     * @param address 当前地址信息
     */
    @POST("collector/coords")
    Observable<Object> upAddress(@Query("latitude") String lat, @Query("longitude") String lon, @Query("address") String
            address);

    /**
     * 上传app 崩溃日志
     *
     * @param msg 崩溃内容
     */
    @POST
    Observable<Object> uploadCrashLog(@Url String url, @Query("secret") String secret, @Query("msg") String msg);

    /**
     * 获取家长端APP 新版本下载地址
     *
     */
    @GET("version/parent/download")
    Observable<ResultResponse<String>> getParentAppDownloadUrl();

}
