package com.zero.xbzx.common.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.zero.xbzx.api.user.UserInfoApi;
import com.zero.xbzx.common.okhttp.result.ResultCode;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.module.login.model.LoginResponse;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.login.presenter.LoginActivity;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.HttpException;

@RunWith(RobolectricTestRunner.class)
public class TokenInterceptorTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @Test
    public void aRejectedTokenIsRefreshedAndTheCallRepeated() {
        LoginResponse login = Accounts.logIn("10500000002", Accounts.PARENT);
        LoginPrefs.setAuthToken("bearer", "expired-token");
        ResultResponse<JsonObject> reply = RetrofitHelper.create(UserInfoApi.class).queryUserInfo().blockingFirst();
        assertEquals(ResultCode.Success, reply.getCode());
        assertEquals("10500000002", reply.getResult().getAsJsonObject("sysUser").get("username").getAsString());
        // the refresh token was spent and the new pair stored for the next calls
        assertNotEquals(login.getRefreshToken(), LoginPrefs.getRefreshToken());
        assertNotEquals("bearer expired-token", LoginPrefs.getBasicAuthHeader());
    }

    @Test
    public void aFailedRefreshLogsOut() {
        Accounts.logIn("10500000003", Accounts.PARENT);
        LoginPrefs.setAuthToken("bearer", "expired-token");
        LoginPrefs.saveTokens("expired-token", "unknown-refresh-token");
        try {
            RetrofitHelper.create(UserInfoApi.class).queryUserInfo().blockingFirst();
            fail("the 401 must reach the caller");
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
        assertFalse(LoginPrefs.isLoggedIn());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("key_user_action", true));
    }
}
