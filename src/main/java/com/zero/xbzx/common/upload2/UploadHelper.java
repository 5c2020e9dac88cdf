package com.zero.xbzx.common.upload2;

import android.text.TextUtils;

import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * Qiniu upload credentials. The upload token and the public domain of the bucket come from the
 * backend (GET fileserver/api/token) and are reused until shortly before the token expires.
 */
public class UploadHelper {
    private static final long DEFAULT_LIFETIME_MS = 3600_000L;
    private static final long RENEW_MARGIN_MS = 300_000L;

    private static UploadToken cached;
    private static long cachedUntil;

    /**
     * A valid upload token, fetched from the backend when none is cached. Blocks: call it off
     * the main thread.
     *
     * @throws Exception when the backend refuses or cannot be reached
     */
    public static synchronized String getUploadToken() throws Exception {
        if (cached == null || System.currentTimeMillis() >= cachedUntil) {
            ResultResponse<UploadToken> response = RetrofitHelper.create(UploadApi.class)
                    .getUploadToken()
                    .flatMap(ResultUtils::processorResult)
                    .blockingFirst();
            UploadToken token = response.getResult();
            if (token == null || TextUtils.isEmpty(token.token)) {
                throw new IllegalStateException("no upload token");
            }
            long lifetime = token.expires > 0 ? token.expires * 1000L : DEFAULT_LIFETIME_MS;
            cached = token;
            cachedUntil = System.currentTimeMillis() + Math.max(0, lifetime - RENEW_MARGIN_MS);
        }
        return cached.token;
    }

    /**
     * Public URL of an uploaded key: the bucket domain from the last token reply plus the key.
     */
    public static synchronized String getImageUrl(String key) {
        if (cached == null || TextUtils.isEmpty(cached.domain)) {
            return key;
        }
        String domain = cached.domain.endsWith("/") ? cached.domain : cached.domain + "/";
        return (domain.startsWith("http") ? domain : "http://" + domain) + key;
    }

    /**
     * Reply of the token endpoint: token, bucket domain and lifetime in seconds.
     */
    public static class UploadToken {
        String token;
        String domain;
        long expires;
    }

    public interface UploadApi {
        @GET("fileserver/api/token")
        Observable<ResultResponse<UploadToken>> getUploadToken();
    }
}
