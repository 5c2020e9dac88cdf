/*
 * Retrofit endpoints for sign-in and credentials: OAuth token requests by password, SMS code,
 * ticket, refresh token or a third-party code, plus sending and checking SMS codes, checking
 * invite codes, registration, password changes and reporting push ids. The token calls return
 * LoginResponse or a raw JsonObject instead of a ResultResponse wrapper, so their replies must be
 * handled apart from the wrapped calls. Several calls share one path: refreshToken and
 * loginByPassword both POST to auth/oauth/token, and loginByTicket and loginByCode both POST to
 * auth/mobile/token. The server can tell them apart only by the query parameters sent, such as
 * grant_type.
 */
package com.zero.xbzx.api.user;

import io.reactivex.Observable;

import com.google.gson.JsonObject;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.module.login.model.LoginResponse;
import com.zero.xbzx.module.login.model.RegisterResponse;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 登陆接口
 */
public interface UserAuthApi {

    /**
     * token 刷新
     */
    @POST("auth/oauth/token")
    Observable<LoginResponse> refreshToken(@Query("grant_type") String grantType,
                                      @Query("scope") String scope,
                                      @Query("refresh_token") String token
    );

    /**
     * 发送验证码
     */
    @GET("smsCode")
    Observable<ResultResponse<Object>> sendSmsCode(@Query("mobile") String mobile);

    /**
     * 校验验证码
     */
    @POST("validcode")
    Observable<ResultResponse<String>> validCode(@Query("mobile") String mobile, @Query("code") String code);

    /**
     * 校验邀请码，result 为 true 表示有效
     */
    @POST("admin/user/inviteCode")
    Observable<ResultResponse<Boolean>> sendVerifyCode(@Query("code") String code);

    /**
     * 修改用户的密码
     */
    @POST("payserver/account/updatePassword")
    Observable<ResultResponse<Object>> setPayPassword(@Query("mobile") String mobile, @Query("password") String passwrod, @Query("ticket") String ticket);


    /**
     * 用户注册
     */
    @POST("admin/user/register")
    Observable<ResultResponse<RegisterResponse>> register(@Query("mobile") String mobile,
                                   @Query("password") String password,
                                   @Query("code") String code,
                                   @Query("deptId") int type);


    /**
     * checktoken
     */
    @POST("auth/oauth/check_token")
    Observable<Object> checkToken();

    /**
     * 现在密码
     */
    @POST("admin/user/updatePassword")
    Observable<ResultResponse<Object>> updatePassword(@Query("mobile") String mobile, @Query("password") String passwrod, @Query("ticket") String ticket);

    /**
     * 重置密码
     */
    @POST("admin/user/setPassword")
    Observable<ResultResponse<Object>> setPassword(@Query("password") String passwrod);


    /**
     * 重置密码
     */
    @POST("payserver/account/setPassword")
    Observable<ResultResponse<Object>> settingPayPassword(@Query("password") String passwrod);
    /**
     * 发送设备0标识
     */
    @POST("socket/client/login")
    Observable<Object> putPushInfo(@Query("jpushId") String jpushId,
                          @Query("gtId") String gtId,
                          @Query("platform") int state);


    /**
     * 账号密码登陆
     */
    @POST("auth/oauth/token")
    Observable<LoginResponse> loginByPassword(@Query("username") String userName,
                                                    @Query("password") String password,
                                                    @Query("grant_type") String grantType,
                                                    @Query("scope") String scope,
                                                    @Query("client") String client
    );

    /**
     * 退出登陆
     */
    @GET("auth/oauth/removeToken")
    Observable<Object> logout();

    /**
     * Exchanges a third-party authorization code for a token. The reply is a raw JsonObject that
     * the caller parses itself, and type is an int code that this interface does not define.
     */
    @POST("auth/social/token")
    Observable<JsonObject> thirdLogin(
            @Query("grant_type") String grantType,
            @Query("scope") String scope,
            @Query("code") String code,
            @Query("type") int type
    );


    /**
     * Shares the auth/mobile/token path with loginByCode but sends a ticket instead of an SMS
     * code, and it returns a typed LoginResponse instead of a JsonObject.
     */
    @POST("auth/mobile/token")
    Observable<LoginResponse> loginByTicket(@Query("mobile") String mobile,
                                    @Query("grant_type") String grantType,
                                    @Query("scope") String scope,
                                    @Query("ticket") String ticket);

    /**
     * 验证码登陆
     */
    @POST("auth/mobile/token")
    Observable<JsonObject> loginByCode(@Query("mobile") String mobile,
                                                    @Query("code") String code,
                                                    @Query("grant_type") String grantType,
                                                    @Query("scope") String scope);


    /**
     * Binds a mobile number to a third-party openId and returns the same RegisterResponse as
     * register. register sends its type argument under this same deptId key.
     */
    @POST("admin/social/bind")
    Observable<ResultResponse<RegisterResponse>> thirdRegister(
            @Query("mobile") String mobile,
            @Query("openId") String openId,
            @Query("code") String code,
            @Query("type") int type,
            @Query("deptId") int deptId
    );


}
