/*
 * Sends each line that OkHttp's logging interceptor produces to Logger.debugJson under the
 * "HttpLog" tag, so the body-level HTTP logs set up in RetrofitHelper go through the app logger.
 */
package com.zero.xbzx.common.okhttp;

import android.support.annotation.NonNull;

import com.zero.xbzx.common.log.Logger;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * http 日志
 */
public class HttpLogger implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(@NonNull String message) {
        Logger.debugJson("HttpLog",message);
    }
}
