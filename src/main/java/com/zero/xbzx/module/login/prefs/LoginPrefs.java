/*
 * Static accessors for login and account state, kept in one SharedPrefsHelper store plus one flag
 * in a separate "anim" preferences file. The store name is "login_setting" with "_t" appended in
 * the student app and "_s" otherwise. Static initializers run in textual order, so the block below
 * runs before the store field is set and the store always opens the suffixed name. Most values are
 * get/set pairs on a fixed key, and each getter's default is what callers see before anything is
 * saved. getBasicAuthHeader builds the Authorization value and switches to the stored auth token
 * after login.
 */
package com.zero.xbzx.module.login.prefs;

import android.content.SharedPreferences;
import android.util.Base64;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.prefs.SharedPrefsHelper;

public class LoginPrefs {

    private static String prefsName = "login_setting";

    static {
        if (AppConfig.isStudentApp()) {
            prefsName += "_t";
        } else {
            prefsName += "_s";
        }
    }

    public static int codeCountdownSeconds = 60;

    /**
     * Overwritten on every getBasicAuthHeader call according to the app type.
     */
    private static String authClientName = "YOUR_CLIENT_ID";

    private static String authClientSecret = "YOUR_CLIENT_SECRET";

    /**
     * Created once at class load from the suffixed name; every keyed accessor below uses it except
     * the two nickname animation methods.
     */
    private static final SharedPrefsHelper store = SharedPrefsHelper.getInstance(prefsName);

    public static String getPrefsName() {
        return prefsName;
    }

    public static void clearAll() {
        // Clears only this store, so the flag in the "anim" file survives.
        if (store != null) {
            store.clear();
        }
    }

    // 第一次进入主界面的时间戳
    public static void setFirstTimeInMainview(long value) {
        store.putLong("the_first_time_in_mainview", value);
    }

    public static long getFirstTimeInMainview() {
        // 0 means the time was never saved.
        return store.getLong("the_first_time_in_mainview", 0);
    }

    // 升级包下载ID
    public static void setUpdateDownloadId(long downloadId) {
        store.putLong("update_app_downloadId", downloadId);
    }

    public static long getUpdateDownloadId() {
        // -1 means no update download has been recorded.
        return store.getLong("update_app_downloadId", -1);
    }

    // 是否第一次启动应用
    public static void setFirstRun(boolean value) {
        store.putBoolean("first_run", value);
    }

    public static boolean isFirstRun() {
        // Defaults to true, so a fresh install counts as a first run until setFirstRun(false) is
        // saved.
        return store.getBoolean("first_run", true);
    }

    // 用户是否注册过
    public static void setUserRegisterStatus(boolean value) {
        store.putBoolean("user_register_status", value);
    }

    // 闪屏页显示时间
    public static void setSplashTime(long value) {
        store.putLong("splash_time", value);
    }

    public static long getSplashTime() {
        return store.getLong("splash_time", 0);
    }

    // 是否已登录
    public static boolean isLoggedIn() {

        return store.getBoolean("key_is_login", false);
    }

    public static void setLoggedIn(boolean value) {
        store.putBoolean("key_is_login", value);
    }

    // 是否已填写用户信息
    public static void setUserInfoFilled(boolean value) {
        store.putBoolean("key_has_filled_user_info", value);
    }

    public static boolean isUserInfoFilled() {
        return store.getBoolean("key_has_filled_user_info", false);
    }

    //是否绑定孩子信息
    public static boolean isBindChild() {
        return store.getBoolean("key_is_bind_child", false);
    }

    public static void setBindChild(boolean value) {
        store.putBoolean("key_is_bind_child", value);
    }

    //是否是第一次进入应用
    public static void setFirstShow(boolean value) {
        store.putBoolean("is_first_show", value);
    }

    public static boolean isFirstShow() {
        return store.getBoolean("is_first_show", true);
    }

    /**************************************************
     * 获得是否通过认证的老师
     *
     * @return 是否认证过的老师
     */
    public static boolean isRealTeacher() {
        return store.getBoolean("key_reall_teacher", false);
    }

    public static void setRealTeacher(boolean type) {
        store.putBoolean("key_reall_teacher", type);
    }

    /***************************************************************
     * 获得审核状态
     *
     * @return 审核状态，默认 -1
     */
    public static int getCheckState() {
        // -1 means no review state has been stored.
        return store.getInt("key_check_state", -1);
    }

    public static void setCheckState(int state) {
        store.putInt("key_check_state", state);
    }

    // 身份证号码
    public static void setIcNumber(String value) {
        store.putString("key_ic_number", value);
    }

    public static String getIcNumber() {
        return store.getString("key_ic_number", "");
    }

    // 设置token，用于校验
    public static void setAuthToken(String token, String refreshToken) {
        // Joined with one space, e.g. "abc" and "def" are saved as "abc def", and
        // getBasicAuthHeader returns that whole string once logged in.
        store.putString("key_auth_token", token + " " + refreshToken);
    }

    /********************************************
     * 保存登录时候获取的token
     */
    public static void saveTokens(String access_token, String refresh_token) {
        // Stored under keys separate from setAuthToken's combined value; getBasicAuthHeader reads
        // only the combined one.
        store.putString("key_access_token", access_token);
        store.putString("key_refresh_token", refresh_token);
    }

    /*****************************
     * 获得token
     * @return
     */
    public static String getAccessToken(){
        return store.getString("key_access_token","");
    }

    /**********************************
     * 得到refresh token
     * @return
     */
    public static String getRefreshToken(){
        return store.getString("key_refresh_token","");
    }

    public static void setUserAvatar(String imgUrl) {
        store.putString("key_user_avatar", imgUrl);
    }

    public static String getUserAvatar() {
        return store.getString("key_user_avatar", "");
    }

    // 设置验证码
    public static void setVerifyCode(String code) {
        store.putString("verify_code", code);
    }

    public static void setUserName(String userName) {
        store.putString("key_user_name", userName);
    }

    public static String getUserName() {
        return store.getString("key_user_name", "");
    }

    public static void setUserNickname(String nickname) {
        store.putString("key_user_nickname", nickname);
    }

    public static String getUserNickname() {
        return store.getString("key_user_nickname", "");
    }

    /****************************************************
     * 设置昵称画面显示动画的标志
     *
     * @param value
     */
    public static void setAnimNicknameFlag(boolean value) {
        String shareDatabaseName = "anim";
        // Uses its own "anim" file with mode 0 (private), so clearAll leaves this flag alone;
        // commit writes synchronously before returning.
        SharedPreferences preferences = AppInstance.getInstance().getContext().getSharedPreferences(shareDatabaseName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("key_user_nickname", value);
        editor.commit();
    }

    /****************************************************
     * 读取昵称画面显示动画的标志，默认 true
     */
    public static boolean isAnimNicknameFlag() {
        String shareDatabaseName = "anim";
        SharedPreferences preferences = AppInstance.getInstance().getContext().getSharedPreferences(shareDatabaseName, 0);
        preferences.getBoolean("key_user_nickname", true);
        // Default true, so the animation shows until the flag is saved as false.
        return preferences.getBoolean("key_user_nickname", true);
    }

    public static String getBasicAuthHeader() {
        String token = "";
        if (AppConfig.isStudentApp()) {
            authClientName = "YOUR_TEACHER_CLIENT_ID";
        } else if (AppConfig.isParentApp()) {
            authClientName = "YOUR_PARENT_CLIENT_ID";
        } else {
            authClientName = "YOUR_STUDENT_CLIENT_ID";
        }
        // E.g. a client name "N" and secret "S" give "N:S", Base64 "TjpT", and the header "Basic
        // TjpT".
        String encodeStr = authClientName + ":" + authClientSecret;
        // Base64.DEFAULT adds line breaks, which the regex strips along with other whitespace so
        // the header stays on one line.
        token = "Basic " + Base64.encodeToString(encodeStr.getBytes(), Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", "");

        if (isLoggedIn()) {
            // After login the stored combined token replaces the Basic value; if none was stored,
            // the Basic value computed above is the default.
            token = store.getString("key_auth_token", token);
        }

        return token;
    }

    public static boolean isTeacherSubjectModifiable() {
        // Defaults to true. disableTeacherSubjectModify is the only writer here and only sets
        // false, so once disabled it stays so until clearAll.
        return store.getBoolean("key_teacher_subject_modify", true);
    }

    public static void disableTeacherSubjectModify() {
        store.putBoolean("key_teacher_subject_modify", false);
    }

    /**
     * 已经不允许再提示该用户认证
     */
    public static boolean isIdentificationMuted() {
        return store.getBoolean("key_not_notify_identification", false);
    }

    public static void muteIdentificationNotification() {
        // One-way like the subject flag: no method here sets it back to false.
        store.putBoolean("key_not_notify_identification", true);
    }

    /**
     * 上次提示认证的时间
     */
    public static long getLastIdentificationTime() {
        return store.getLong("key_last_identification_time", 0);
    }

    public static void recordIdentificationTime() {
        // Wall-clock milliseconds; getLastIdentificationTime returns 0 when nothing was recorded.
        store.putLong("key_last_identification_time", System.currentTimeMillis());
    }

    public static void setUserEducation(boolean teacher) {
        store.putBoolean("key_user_education", teacher);
    }

    public static boolean isUserEducation() {
        return store.getBoolean("key_user_education", false);
    }
}
