package com.zero.xbzx.common.okhttp.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies kept per host for the life of the process. A cookie replaces an earlier one with the same
 * name, domain and path; expired cookies are dropped when read.
 */
public class MemoryCookieStore {
    private static final MemoryCookieStore instance = new MemoryCookieStore();

    protected final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    public static MemoryCookieStore getMemoryCookieStore() {
        return instance;
    }

    protected static String cookieKey(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    /**
     * A null list saves nothing.
     */
    public synchronized void saveCookie(HttpUrl url, List<Cookie> urlCookies) {
        if (urlCookies == null) return;
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            hostCookies = new LinkedHashMap<>();
            cookies.put(url.host(), hostCookies);
        }
        for (Cookie cookie : urlCookies) {
            hostCookies.put(cookieKey(cookie), cookie);
        }
    }

    /**
     * The host's unexpired cookies that apply to the url; never null.
     */
    public synchronized List<Cookie> getCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) return result;
        long now = System.currentTimeMillis();
        Iterator<Cookie> it = hostCookies.values().iterator();
        while (it.hasNext()) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() < now) {
                it.remove();
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    public synchronized void removeCookie(HttpUrl url) {
        cookies.remove(url.host());
    }

    public synchronized void removeAllCookie() {
        cookies.clear();
    }
}
