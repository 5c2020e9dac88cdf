package com.zero.xbzx.testing;

import com.zero.xbzx.api.user.UserAuthApi;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.module.login.model.LoginResponse;
import com.zero.xbzx.module.login.model.RegisterResponse;
import com.zero.xbzx.module.login.prefs.LoginPrefs;

/**
 * Signs a new user up through the app's own API calls against the backend stand-in, and stores the
 * login the way the app's login code does, for tests whose job starts logged in.
 */
public final class Accounts {
    /** deptId as the app sends it: 1 asks questions, 2 answers them, 3 is a parent. */
    public static final int ASKER = 1, ANSWERER = 2, PARENT = 3;

    private Accounts() {
    }

    /** Registers the phone by SMS code (deptId as the app sends it) and returns its tokens. */
    public static LoginResponse signUp(String mobile, int deptId) {
        UserAuthApi api = RetrofitHelper.create(UserAuthApi.class);
        api.sendSmsCode(mobile).blockingFirst();
        RegisterResponse reg = api.register(mobile, "", Backend.get().smsCode(mobile), deptId).blockingFirst().getResult();
        return api.loginByTicket(mobile, "mobile", "server", reg.getTicket()).blockingFirst();
    }

    /** Signs up and leaves the app logged in as that user, past its first run. */
    public static LoginResponse logIn(String mobile, int deptId) {
        LoginResponse login = signUp(mobile, deptId);
        LoginPrefs.setAuthToken(login.getTokenType(), login.getAccessToken());
        LoginPrefs.saveTokens(login.getAccessToken(), login.getRefreshToken());
        LoginPrefs.setUserName(mobile);
        LoginPrefs.setLoggedIn(true);
        LoginPrefs.setFirstRun(false);
        return login;
    }
}
