/*
 * Runs TokenInterceptor against the test backend and records, through a network interceptor, every
 * request that reaches the wire. One test plants a stale access token and expects a refresh
 * followed by exactly one retry with new credentials. The other also plants a revoked refresh
 * token. It expects the 401 to be handed back, the login cleared and the login screen started. The
 * @After hook waits, then clears the login prefs so each test starts logged out.
 */
package com.zero.xbzx.common.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zero.xbzx.module.login.model.LoginResponse;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.login.presenter.LoginActivity;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.ActivityStackReset;
import com.zero.xbzx.testing.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class TokenInterceptorTest {
    /**
     * Filled by the network interceptor, so it holds requests after TokenInterceptor has rewritten
     * them, in the order sent.
     */
    private final List<Request> sent = new ArrayList<>();

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @After
    public void logOut() throws InterruptedException {
        Thread.sleep(300);
        LoginPrefs.clearAll();
    }

    /** The user-info call as the app's client makes it, with every request that reaches the wire recorded. */
    private JSONObject userInfo() throws Exception {
        // TokenInterceptor is an application interceptor and the recorder is a network
        // interceptor, so the recorder sees the headers TokenInterceptor adds and each retry it
        // makes.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor())
                .addNetworkInterceptor(chain -> {
                    sent.add(chain.request());
                    return chain.proceed(chain.request());
                }).build();
        try (Response r = client.newCall(new Request.Builder().url(Backend.get().baseUrl() + "admin/user/info").build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    @Test
    public void aStaleTokenIsRefreshedAndTheCallRepeatedOnce() throws Exception {
        LoginResponse login = Accounts.logIn("11000000021", Accounts.PARENT);
        LoginPrefs.setAuthToken("bearer", "stale");
        JSONObject reply = userInfo();
        assertEquals(200, reply.getInt("code"));
        assertEquals("11000000021", reply.getJSONObject("result").getJSONObject("sysUser").getString("username"));
        // Two requests reached the wire: the stale-token attempt and the retry. The refresh call
        // itself did not go through this client.
        assertEquals(2, sent.size());
        assertEquals("bearer stale", sent.get(0).header("Authorization"));
        // Besides the token, the interceptor adds the CLIENT header with the value the backend
        // expects.
        assertEquals("3", sent.get(0).header("CLIENT"));
        // The retry carries the auth header built from the refreshed token in LoginPrefs.
        assertEquals(LoginPrefs.getBasicAuthHeader(), sent.get(1).header("Authorization"));
        // The refresh stored a new refresh token in place of the one from login.
        assertNotEquals(login.getRefreshToken(), LoginPrefs.getRefreshToken());
        assertTrue(LoginPrefs.isLoggedIn());
    }

    @Test
    public void aFailedRefreshLogsOutToTheLoginScreen() throws Exception {
        ActivityStackReset.forThisTest();
        Accounts.logIn("11000000022", Accounts.PARENT);
        LoginPrefs.setAuthToken("bearer", "stale");
        LoginPrefs.saveTokens("stale", "revoked");
        // Only one request reached the wire. No retry follows a failed refresh, and the 401 body
        // is returned to the caller.
        assertEquals(401, userInfo().getInt("code"));
        assertEquals(1, sent.size());
        assertFalse(LoginPrefs.isLoggedIn());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Reading with a default of true and expecting false shows the extra was put explicitly as
        // false.
        assertFalse(next.getBooleanExtra("key_user_action", true));
    }
}
