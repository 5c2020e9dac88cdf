/*
 * Adapts OkHttp's CookieJar to a MemoryCookieStore or a subclass of it: cookies from responses are
 * saved in the store, and requests get the store's matching unexpired cookies.
 */
package com.zero.xbzx.common.okhttp.cookie;

import com.zero.xbzx.common.okhttp.cookie.store.MemoryCookieStore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Lets OkHttp keep its cookies in one of the app's cookie stores.
 */
public class CookieJarImpl implements CookieJar {
    private final MemoryCookieStore store;

    private CookieJarImpl(MemoryCookieStore store) {
        this.store = store;
    }

    /**
     * Each call wraps the given store in a new jar, so jars built on one store share its cookies.
     */
    public static CookieJar getCookieJar(MemoryCookieStore store) {
        return new CookieJarImpl(store);
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        store.saveCookie(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return store.getCookie(url);
    }
}
