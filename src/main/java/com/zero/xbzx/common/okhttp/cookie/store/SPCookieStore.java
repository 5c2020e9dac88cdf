/*
 * Extends the in-memory store so each host's cookies are also written to SharedPreferences as a
 * set of Set-Cookie strings, and are rebuilt from that file when the single instance is created.
 * Every save, removal or clear first updates the memory map inherited from MemoryCookieStore, then
 * mirrors the change to the file. All of these methods are synchronized on the instance.
 */
package com.zero.xbzx.common.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.zero.xbzx.AppInstance;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * A MemoryCookieStore that also keeps its cookies in SharedPreferences, one string set of
 * Set-Cookie texts per host, so they survive a restart (session cookies too). The file is read
 * once, on first use.
 */
public class SPCookieStore extends MemoryCookieStore {
    private static final String PREFS_NAME = "okhttp_cookie_store";
    private static SPCookieStore instance;

    private final SharedPreferences prefs;

    private SPCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (!(entry.getValue() instanceof Set)) continue;
            String host = entry.getKey();
            // Cookie.parse needs a url to take defaults from and to check the domain against, and
            // the stored host serves as that url. A text whose domain does not fit the host parses
            // to null and is dropped.
            HttpUrl url = new HttpUrl.Builder().scheme("http").host(host).build();
            Map<String, Cookie> hostCookies = new LinkedHashMap<>();
            for (Object text : (Set<?>) entry.getValue()) {
                Cookie cookie = Cookie.parse(url, String.valueOf(text));
                if (cookie != null) hostCookies.put(cookieKey(cookie), cookie);
            }
            cookies.put(host, hostCookies);
        }
    }

    public static synchronized SPCookieStore getSPCookieStore() {
        if (instance == null) {
            instance = new SPCookieStore(AppInstance.getInstance().getContext());
        }
        return instance;
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> urlCookies) {
        super.saveCookie(url, urlCookies);
        // The whole host's set is rewritten, so after the merge the file holds what memory holds;
        // a null list changed nothing and writes nothing.
        if (urlCookies != null) persist(url.host());
    }

    @Override
    public synchronized void removeCookie(HttpUrl url) {
        super.removeCookie(url);
        prefs.edit().remove(url.host()).apply();
    }

    @Override
    public synchronized void removeAllCookie() {
        super.removeAllCookie();
        prefs.edit().clear().apply();
    }

    private void persist(String host) {
        Set<String> texts = new HashSet<>();
        for (Cookie cookie : cookies.get(host).values()) {
            texts.add(cookie.toString());
        }
        prefs.edit().putStringSet(host, texts).apply();
    }
}
