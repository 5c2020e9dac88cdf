package com.zero.xbzx.testing;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.module.login.prefs.LoginPrefs;

/**
 * The answering side (deptId 2) logged in and approved by the stand-in's review, and questions put
 * to it by an asker (deptId 1) acting over plain HTTP.
 */
public final class Answerers {
    public static final int ANSWERER = 2, ASKER = 1;
    public static final String MATHS = "21302";

    private Answerers() {
    }

    /** Logs the app in as a new answerer teaching senior-school maths, certified and approved. */
    public static void logInApproved(String mobile) {
        Accounts.logIn(mobile, ANSWERER);
        logInApprovedKeepingSession(mobile);
    }

    /** Certifies the logged-in answerer and has the stand-in approve it. */
    public static void logInApprovedKeepingSession(String mobile) {
        String token = LoginPrefs.getAccessToken();
        StandInCalls.call(token, "POST", "rate/userLabel", JsonParser.parseString("{\"academic\":\"222\",\"labels\":[\"" + MATHS + "\"],\"grades\":[\"213\"]}"));
        StandInCalls.call(token, "POST", "rate/certification", JsonParser.parseString("{\"realname\":\"张老师\",\"idNumber\":\"110101199001011234\"}"));
        Backend.get().review(mobile, true);
        LoginPrefs.setUserInfoFilled(true);
    }

    /** A new asker puts a maths question (mode 1 pays and is grabbed, other modes take quotes); returns its token and the group. */
    public static Object[] ask(String askerMobile, String text, int mode) {
        String token = StandInCalls.signUp(askerMobile, ASKER);
        JsonObject m = new JsonObject();
        m.addProperty("type", 0);
        m.addProperty("message", text);
        JsonArray ms = new JsonArray();
        ms.add(m);
        JsonObject p = new JsonObject();
        p.addProperty("subjectvalue", MATHS);
        p.addProperty("mode", mode);
        p.add("messages", ms);
        JsonObject g = StandInCalls.call(token, "POST", "xueba/group/askQuestion", p).getAsJsonObject();
        return new Object[]{token, g};
    }

    /** The group as the answerer app caches an invitation (GroupEventHandler's inviteevent). */
    public static AoGroup invitation(JsonObject group) {
        AoGroup g = GsonCreator.getGson().fromJson(group, AoGroup.class);
        g.setTeacherInvitedCache(true);
        g.setCacheExpireTime(g.getCreateTime() + 180000);
        return g;
    }

    /** The asker pays from its balance for the answerer's quote (answerId), which hands the group to that answerer. */
    public static void acceptQuote(String askerToken, String askerMobile, String answerId, long money) {
        Backend.get().credit(askerMobile, money);
        StandInCalls.call(askerToken, "POST", "payserver/account/setPassword?password=123456", null);
        StandInCalls.call(askerToken, "POST", "payserver/stupay/balanceRequest?tradeNo=" + answerId + "&money=" + money + "&password=123456", null);
    }

    /** The answerer with this token quotes 5 on a new asker's question and the asker takes it; returns {askerToken, groupId, answerId}. */
    public static String[] taken(String answererToken, String askerMobile, String text) {
        Object[] asked = ask(askerMobile, text, 0);
        String groupId = ((JsonObject) asked[1]).get("groupId").getAsString();
        String answerId = StandInCalls.call(answererToken, "POST", "xueba/answer/quotation?groupId=" + groupId + "&money=500", null)
                .getAsJsonObject().get("answerId").getAsString();
        acceptQuote((String) asked[0], askerMobile, answerId, 500);
        return new String[]{(String) asked[0], groupId, answerId};
    }

    /** The asker confirms its question solved. */
    public static void solve(String[] taken) {
        StandInCalls.call(taken[0], "POST", "xueba/group/solved?groupId=" + taken[1], null);
    }

    /** A maths question another approved answerer took and its asker confirmed solved; returns its groupId. */
    public static String solvedByAnother(String answerer, String asker, String text) {
        String t = StandInCalls.signUp(answerer, ANSWERER);
        StandInCalls.call(t, "POST", "rate/certification", JsonParser.parseString("{\"realname\":\"李老师\",\"idNumber\":\"11010119900307803X\"}"));
        Backend.get().review(answerer, true);
        String[] q = taken(t, asker, text);
        solve(q);
        return q[1];
    }
}
