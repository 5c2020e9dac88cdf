/*
 * Application-level OkHttp interceptor that sets three headers on each request: the stored
 * Authorization value, a CLIENT id chosen by AppConfig's app type, and a sanitised User-Agent. It
 * then reads the JSON response body. When the body's "code" is 401, it clears both cookie stores,
 * refreshes the token synchronously through a Retrofit call that passes through this interceptor
 * again, and on success replays the request once with the new Authorization header. A thread-local
 * flag marks the refresh call, so a 401 on the refresh raises an IOException instead of starting
 * another refresh. A failed refresh clears login state and opens the login screen.
 */
package com.zero.xbzx.common.okhttp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.NonNull;

import cn.jpush.android.api.JPushInterface;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.user.UserAuthApi;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.cookie.store.MemoryCookieStore;
import com.zero.xbzx.common.okhttp.cookie.store.SPCookieStore;
import com.zero.xbzx.module.login.model.LoginResponse;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.login.presenter.LoginActivity;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONObject;

/**
 * header 拦截器
 *    一些公共参数
 *   包括 Basic 认证，刷新 token
 *
 */
public class TokenInterceptor implements Interceptor {

    private static final String TAG = "TokenInterceptor";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Set only while refreshToken runs on the calling thread; intercept reads it to tell the
     * refresh request apart from ordinary requests.
     */
    private static final ThreadLocal<Boolean> REFRESHING = new ThreadLocal<>();

    private String clientId;

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();

        // The student app sends 2, the parent app sends 3, and any other build sends 1.
        if (AppConfig.isStudentApp()){
            clientId = "2";
        } else if (AppConfig.isParentApp()){
            clientId = "3";
        } else {
            clientId = "1";
        }

        // header() replaces any Authorization or CLIENT value the caller set. The method and body
        // are kept as they are, and User-Agent is removed before it is added so exactly one
        // remains.
        Request authorised = request.newBuilder()
                .header("Authorization", LoginPrefs.getBasicAuthHeader())
                .header("CLIENT", clientId)
                .method(request.method(), request.body())
                .removeHeader("User-Agent")
                .addHeader("User-Agent", getUserAgent())
                .build();



        Response originResponse = chain.proceed(authorised);

        ResponseBody responseBody = originResponse.body();
        // hasBody is false for HEAD requests and for responses such as 204 or 304, so those
        // responses are returned untouched.
        if (responseBody != null && HttpHeaders.hasBody(originResponse)) {
            BufferedSource source = responseBody.source();
            if (source != null) {
                // Buffer the entire body.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.buffer();
                // Reading from a clone leaves the buffered bytes in the original body, so the
                // caller can still read the whole response when it is returned below.
                String json= buffer.clone().readString(UTF8);

                try {
                    // The 401 here is the JSON "code" field, not the HTTP status. A body that is
                    // not a JSON object, or that has no numeric "code", throws JSONException; the
                    // generic catch logs it and the original response is returned.
                    if (401 == (new JSONObject(json).getInt("code"))) {
                        // This is true only while refreshToken on this thread is sending the
                        // refresh request, so a rejected refresh fails with an IOException instead
                        // of recursing into another refresh.
                        if (Boolean.TRUE.equals(REFRESHING.get())) {
                            originResponse.close();
                            throw new IOException("refresh token rejected");
                        }
                        Logger.debug(TAG, " 未授权,需要登录授权',");
                        /**
                         *清空cookie
                         */
                        MemoryCookieStore.getMemoryCookieStore().removeAllCookie();
                        // Cookies in both the memory store and the shared-preferences store are
                        // dropped before the refresh is sent.
                        SPCookieStore.getSPCookieStore().removeAllCookie();
                        /**
                         *清理完cookie之后，需要重新登陆，传给新的token
                         */
                        boolean flag = refreshToken();
                        if (flag) {
                            /**
                             * 上步请求得到的新的token，存入了配置中，在这边重新设置一次新的token
                             */
                            Request request2 = authorised.newBuilder()
                                    .header("Authorization", LoginPrefs.getBasicAuthHeader())
                                    .method(request.method(), request.body())
                                    .build();
                            /**
                             * 重新请求
                             */
                            return chain.proceed(request2);
                        }
                    }
                } catch (IOException e) {
                    // IOExceptions, including the refresh-rejected one above, reach the caller;
                    // every other failure is only logged.
                    throw e;
                } catch (Exception e) {
                    Logger.debug(TAG, "发生异常=====" + e.getMessage());
                }
            }
        }

        // Reached when there is no body, when the code is not 401, when parsing failed, or when
        // the refresh returned false.
        return originResponse;
    }

    /**
     * 刷新token
     * <p>
     * 用Observer转同步，拿到Observable转化的结果才返回
     *
     */
    @SuppressLint("CheckResult")
    private boolean refreshToken() {
        // The result is whatever the flag holds when subscribe returns, and it is true only if the
        // success callback ran before that. The refresh call goes through RetrofitHelper, whose
        // client is built with a TokenInterceptor; a 401 on the refresh call itself fails it
        // instead of refreshing again.
        AtomicBoolean success = new AtomicBoolean(false);

        // Set before subscribing. An adapter made by RxJava2CallAdapterFactory.create() runs the
        // call on the subscribing thread, so the nested intercept for the refresh request sees
        // this flag.
        REFRESHING.set(true);
        try {
        RetrofitHelper.create(UserAuthApi.class)
                .refreshToken("refresh_token", "server",
                        LoginPrefs.getRefreshToken())
                .subscribe(loginTokenRtnBo -> {
                            /**
                             *   拿到新的token
                             */
                            if (loginTokenRtnBo != null) {
                                Logger.debug(TAG, " 获取最新的token成功了！：");
                                onLoginSuccess(loginTokenRtnBo);
                                success.set(true);
                            }

                        },
                        throwable -> {
                            /**
                             *   保存的token过期
                             */
                            JPushInterface.deleteAlias(AppInstance.getInstance().getContext(), 666);
                            // Runs for any error, including the IOException thrown when the
                            // refresh request itself gets a 401. It wipes stored login data, posts
                            // the logged-out state, closes every activity in the stack and starts
                            // LoginActivity.
                            LoginPrefs.clearAll();
                            EventBus.getInstance().post(new Event("login_state_change", false));
                            ActivityStack.getInstance().finishAll();
                            EventLogger.recordEvent("loginevent");
                            Intent tLoginActivityintent = new Intent(AppInstance.getInstance().getContext(),
                                    LoginActivity.class);
                            // NEW_TASK is required because the activity is started from the
                            // application context, not from an Activity.
                            tLoginActivityintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            tLoginActivityintent.putExtra("key_user_action", false);
                            AppInstance.getInstance().getContext().startActivity(tLoginActivityintent);

                            success.set(false);
                        });
        } finally {
            // Removed in finally so that a pooled thread reused for later requests does not keep
            // treating them as refresh calls, even when subscribe throws.
            REFRESHING.remove();
        }
        return success.get();
    }

    /**
     * Stores the new token type and access token and saves the access and refresh pair. The replay
     * in intercept and the next refresh then read these values from LoginPrefs.
     */
    private void onLoginSuccess(LoginResponse loginTokenRtnBo) {
        LoginPrefs.setAuthToken(loginTokenRtnBo.getTokenType(), loginTokenRtnBo.getAccessToken());
        LoginPrefs.saveTokens(loginTokenRtnBo.getAccessToken(), loginTokenRtnBo.getRefreshToken());
        LoginPrefs.setLoggedIn(true);
    }

    private static String getUserAgent() {
        String userAgent = System.getProperty("http.agent");
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append(";" + AppConfig.getVersionName());
        return sb.toString();
    }


}
