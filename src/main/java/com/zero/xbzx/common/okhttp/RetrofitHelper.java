/*
 * Builds one shared Retrofit instance on first use and hands out service proxies from it through
 * create. The OkHttp client behind it has 30-second connect and read timeouts, a cookie jar backed
 * by SPCookieStore, and TokenInterceptor, which adds auth headers and replays a request after a
 * token refresh. Network-level body logging and a Stetho interceptor loaded by reflection are
 * added only when the matching AppConfig switches are on. HTTPS uses SSL parameters built from the
 * client.cer asset. Responses are parsed with the app's Gson and exposed as RxJava 2 types.
 */
package com.zero.xbzx.common.okhttp;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.util.ReflectUtil;
import com.zero.xbzx.common.okhttp.cookie.CookieJarImpl;
import com.zero.xbzx.common.okhttp.cookie.store.SPCookieStore;
import com.zero.xbzx.common.okhttp.https.HttpsUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 *  RetrofitHelper
 */
public class RetrofitHelper {

    /**
     * Volatile so that the double-checked locking in getRetrofit hands other threads a fully built
     * instance.
     */
    private static volatile Retrofit retrofit;

    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (RetrofitHelper.class) {
                // This second null check runs inside the lock, so a thread that waited while
                // another thread built the instance reuses it instead of building a second client.
                if (retrofit == null) {
                    retrofit = buildRetrofit();
                }
            }
        }
        return retrofit;
    }

    private static Retrofit buildRetrofit() {


        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                // cookie
                .cookieJar(CookieJarImpl.getCookieJar(
                        SPCookieStore.getSPCookieStore()))
                .addInterceptor(new TokenInterceptor());

        // log
        if (AppConfig.isGuestEnabled()){
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLogger());
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // This is a network interceptor, so it logs each request as actually sent, including
            // TokenInterceptor's headers and any replayed request.
            builder.addNetworkInterceptor(logInterceptor);
        }

        if (AppConfig.isDebugEnabled()){
            try {
                // The class is looked up by name so the client still builds when it is not on the
                // classpath; any failure is printed and the client goes on without it.
                Class<?> stethoInterceptor = Class.forName("com.facebook.stetho.okhttp3.StethoInterceptor");
                builder.addNetworkInterceptor(( Interceptor ) ReflectUtil.newInstance(stethoInterceptor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // If opening the asset or building the SSL parameters throws IOException, the catch
            // below leaves the builder's default socket factory and hostname verifier in place.
            InputStream inputStream = AppInstance.getInstance().getContext().getAssets().open("client.cer");
            HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(inputStream);
            builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
            final String baseHost = URI.create(AppConfig.getBaseUrl()).getHost();
            // A connection passes only when the requested host equals the host of the base URL,
            // ignoring case. A request to that same host written in upper case passes, and any
            // other host fails verification.
            builder.hostnameVerifier((hostname, s) -> hostname != null && hostname.equalsIgnoreCase(baseHost));

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The Gson converter uses the app-wide instance from GsonCreator, and the RxJava 2 adapter
        // lets service methods return Observable and similar types.
        retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.getBaseUrl())
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create(GsonCreator.getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit;
    }

    /**
     * Each call returns a new proxy for the given interface, and every proxy shares the single
     * Retrofit instance and its client.
     */
    public static <T> T create(final Class<T> service) {
        return getRetrofit().create(service);
    }

}
