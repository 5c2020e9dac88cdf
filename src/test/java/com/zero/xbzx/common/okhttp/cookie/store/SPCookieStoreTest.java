/*
 * Checks that cookies saved in SPCookieStore persist through its preferences file and are read
 * back by a freshly built instance. The singleton's private static instance field is cleared by
 * reflection to stand for a process restart. The instance that was current when the test began is
 * put back afterwards.
 */
package com.zero.xbzx.common.okhttp.cookie.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class SPCookieStoreTest {

    /** The store as a restarted process first sees it: built again from its preferences file. */
    private static SPCookieStore restarted() throws Exception {
        set(null);
        return SPCookieStore.getSPCookieStore();
    }

    private static void set(SPCookieStore store) throws Exception {
        // There is no setter for the singleton, so the private static field is written through
        // reflection; its name must match the field in SPCookieStore.
        Field instance = SPCookieStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, store);
    }

    private static List<String> texts(List<Cookie> cookies) {
        List<String> out = new ArrayList<>();
        // Only name and value are compared; domain, path and expiry are ignored.
        for (Cookie c : cookies) out.add(c.name() + "=" + c.value());
        return out;
    }

    /** The HTTP client built earlier in this JVM holds the current store: it gets it back afterwards. */
    private final SPCookieStore shared = SPCookieStore.getSPCookieStore();

    @After
    public void restore() throws Exception {
        set(shared);
    }

    @Test
    public void cookiesSurviveANewStoreUntilRemoved() throws Exception {
        HttpUrl socket = HttpUrl.parse("http://127.0.0.1:9092/socket.io/");
        HttpUrl other = HttpUrl.parse("http://10.0.0.1/");
        SPCookieStore store = restarted();
        store.saveCookie(socket, Arrays.asList(Cookie.parse(socket, "io=s1; Path=/"),
                Cookie.parse(socket, "sid=a; Max-Age=3600; Path=/")));
        // Same name, host and path as sid=a, so it replaces it: a restarted store reads two
        // cookies, io=s1 and sid=b, not three.
        store.saveCookie(socket, Arrays.asList(Cookie.parse(socket, "sid=b; Max-Age=3600; Path=/")));
        // A second host whose cookie must outlive the removal of the first host's cookies.
        store.saveCookie(other, Arrays.asList(Cookie.parse(other, "k=v")));

        List<String> read = texts(restarted().getCookie(socket));
        assertEquals(2, read.size());
        assertTrue(read.containsAll(Arrays.asList("io=s1", "sid=b")));

        // Each restarted() builds a new store, so the removal and the empty read both go through
        // the preferences file.
        restarted().removeCookie(socket);
        assertTrue(restarted().getCookie(socket).isEmpty());
        assertEquals(Arrays.asList("k=v"), texts(restarted().getCookie(other)));
    }
}
