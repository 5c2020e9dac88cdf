package com.zero.xbzx.testing;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zero.xbzx.api.home.HomeServiceApi;
import com.zero.xbzx.api.home.VerifyChild;
import com.zero.xbzx.api.user.UserAuthApi;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.util.PasswordUtils;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.parent.module.bindchild.BindChildCache;

import org.robolectric.util.ReflectionHelpers;

/**
 * The parent app's side: a new parent logged in with the children cache as a new install has it, and
 * children bound to it through the app's own calls. A child is an asking student (deptId 1).
 */
public final class Parents {
    public static final int CHILD = 1;

    private Parents() {
    }

    /** Logs a new parent in once the start-time children refresh (of the previous test's user) has settled. */
    public static void logIn(String mobile) {
        MainLooperWait.until("start-time children refresh",
                () -> ReflectionHelpers.getStaticField(BindChildCache.class, "subscription") == null);
        Accounts.logIn(mobile, Accounts.PARENT);
        LoginPrefs.setBindChild(false);
        BindChildCache.saveBindChildren(null);
        BindChildCache.saveFamilyCards(null);
        BindChildCache.saveChildLastPosition(0);
    }

    /** Signs a child up with this password and returns its token. */
    public static String signUpChild(String mobile, String password) {
        String token = StandInCalls.signUp(mobile, CHILD);
        StandInCalls.call(token, "POST", "admin/user/setPassword?password=" + PasswordUtils.encrypt(password), null);
        return token;
    }

    /** Signs a child up and binds it to the logged-in parent by SMS code, then caches the children as the bind dialog does. */
    public static String bindNewChild(String mobile) {
        String token = signUpChild(mobile, "abc123");
        RetrofitHelper.create(UserAuthApi.class).sendSmsCode(mobile).blockingFirst();
        HomeServiceApi api = RetrofitHelper.create(HomeServiceApi.class);
        VerifyChild child = api.verifyCode(mobile, Backend.get().smsCode(mobile)).blockingFirst().getResult();
        api.bindChild(mobile, child.getTicket()).blockingFirst();
        BindChildCache.saveBindChildren(api.getBoundChildren().blockingFirst().getResult());
        LoginPrefs.setBindChild(true);
        return token;
    }

    /** The child (by its token) asks a maths question (mode 1: pay first; 0: answerers quote), with a picture if imageUrl is given. */
    public static JsonObject childAsks(String childToken, int mode, String text, String imageUrl) {
        String picture = imageUrl == null ? "" : ",{\"type\":1,\"orderNum\":1,\"picInfo\":{\"originalUrl\":\"" + imageUrl + "\"}}";
        return StandInCalls.call(childToken, "POST", "xueba/group/askQuestion", JsonParser.parseString("{\"subjectname\":\"数学\",\"subjectvalue\":\"21302\",\"mode\":"
                + mode + ",\"messages\":[{\"type\":0,\"orderNum\":1,\"message\":\"" + text + "\"}" + picture + "]}")).getAsJsonObject();
    }
}
