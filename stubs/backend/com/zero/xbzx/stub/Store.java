// Backend stand-in (tests only): the in-memory state of the stand-in backend, its JSON views and the
// steps REST calls and socket events share (ledger, group state, pushes). Field names follow the
// app's model classes; keys starting with "_" are internal and never sent.
package com.zero.xbzx.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class Store {
    interface Pusher {
        void push(String username, String event, JsonElement data);
        boolean online(String username);
    }

    static final Gson GSON = new Gson();
    static final long TOKEN_TTL = 12 * 3600;
    static final int PAGE = 20;
    private final SecureRandom random = new SecureRandom();
    private long seq = 1000;
    /**
     * Unlike Qiniu, where the signing key is an account's fixed secret key, this key is a random
     * UUID drawn anew for each Store, so a token only validates against the Store that issued it
     * and none survives a restart.
     */
    private final byte[] uploadKey = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    Pusher pusher;

    final Map<String, JsonObject> users = new LinkedHashMap<>();        // username (= mobile)
    final Map<String, String[]> tokens = new HashMap<>();               // access -> {user, expiry ms, refresh}
    final Map<String, String> refresh = new HashMap<>();                // refresh -> user
    final Map<String, String> smsCodes = new HashMap<>();               // mobile -> code
    final Map<String, String> tickets = new HashMap<>();                // ticket -> mobile
    final Map<String, String> social = new HashMap<>();                 // type:openId -> user
    final List<JsonObject> bindings = new ArrayList<>();                // parent-child links
    final Map<String, JsonObject> cards = new HashMap<>();              // child -> family card
    final Map<String, JsonObject> groups = new LinkedHashMap<>();       // groupId -> question group
    final Map<String, JsonObject> answers = new LinkedHashMap<>();      // answerId -> answerer record
    final Map<String, JsonObject> tests = new LinkedHashMap<>();        // groupId -> ability test
    final Map<String, JsonObject> orders = new HashMap<>();             // orderId -> payable order
    final List<JsonObject> ledger = new ArrayList<>();                  // PayOrder rows
    final Map<String, JsonObject> vouchers = new LinkedHashMap<>();
    final Map<String, JsonObject> exchanges = new LinkedHashMap<>();
    final List<JsonObject> appeals = new ArrayList<>();
    final Map<String, JsonObject> comments = new HashMap<>();           // groupId/s|t -> CommentRequestParams
    final Map<String, JsonObject> judgements = new HashMap<>();         // groupId/reviewer -> verdict
    final Map<String, List<JsonObject>> pending = new HashMap<>();      // user -> chat messages not yet acknowledged
    final List<JsonObject> notices = new ArrayList<>();
    final List<String> crashLogs = new ArrayList<>();
    final Map<String, JsonObject> releases = new HashMap<>();        // appId -> latest published version
    final Map<String, byte[]> files = new HashMap<>();

    // ---- JSON helpers ----
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], el(kv[i + 1]));
        return j;
    }

    static JsonElement el(Object v) {
        return v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v);
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static String s(JsonObject j, String k) {
        JsonElement e = j == null ? null : j.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long n(JsonObject j, String k) {
        JsonElement e = j == null ? null : j.get(k);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return 0;
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean() ? 1 : 0;
        try {
            return e.getAsJsonPrimitive().getAsBigDecimal().longValue();
        } catch (NumberFormatException x) {
            return 0;
        }
    }

    static boolean b(JsonObject j, String k) {
        return n(j, k) != 0;
    }

    /** Copy without the internal "_" keys. */
    static JsonObject pub(JsonObject j) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : j.entrySet()) if (!e.getKey().startsWith("_")) c.add(e.getKey(), e.getValue().deepCopy());
        return c;
    }

    static JsonArray page(List<JsonObject> all, int page) {
        JsonArray a = new JsonArray();
        int from = Math.max(0, (Math.max(page, 1) - 1) * PAGE);
        for (int i = from; i < Math.min(all.size(), from + PAGE); i++) a.add(all.get(i));
        return a;
    }

    static <T> List<T> filter(Iterable<T> items, Predicate<T> p) {
        List<T> l = new ArrayList<>();
        for (T t : items) if (p.test(t)) l.add(t);
        return l;
    }

    static List<JsonObject> newestFirst(List<JsonObject> l, String timeKey) {
        l.sort(Comparator.comparingLong((JsonObject j) -> n(j, timeKey)).reversed());
        return l;
    }

    String id(String prefix) {
        return prefix + (++seq);
    }

    long numId() {
        return ++seq;
    }

    String secret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Qiniu-format upload token "ak:urlsafeBase64(hmacSha1(policy)):policy", signed with the stand-in's own key. */
    String uploadToken(long ttlSeconds) {
        // Like a Qiniu put policy, the deadline is in Unix seconds (now() / 1000 + ttlSeconds).
        // Unlike Qiniu's, the policy carries only a fixed scope and that deadline, with none of
        // Qiniu's other policy fields.
        String policy = b64(o("scope", "xbzx", "deadline", now() / 1000 + ttlSeconds).toString().getBytes(StandardCharsets.UTF_8));
        // The access key is the constant "stub-ak" rather than an account's access key, though the
        // three colon-separated parts follow Qiniu's order.
        return "stub-ak:" + sign(policy) + ":" + policy;
    }

    boolean validUploadToken(String token) {
        String[] p = token == null ? new String[0] : token.split(":");
        // Qiniu's upload service also checks the policy's scope against the bucket being written.
        // This check looks only at the three-part shape, the fixed access key, the signature and
        // the deadline, so the scope is never read.
        if (p.length != 3 || !"stub-ak".equals(p[0]) || !sign(p[2]).equals(p[1])) return false;
        try {
            // The deadline is in seconds and now() is in milliseconds, hence the multiplication by
            // 1000. A policy that does not decode or parse as a JSON object falls to the catch and
            // gives false rather than throwing.
            return n(com.google.gson.JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p[2]), StandardCharsets.UTF_8)).getAsJsonObject(), "deadline") * 1000 > now();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(uploadKey, "HmacSHA1"));
            return b64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    String newSmsCode(String mobile) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(mobile, code);
        return code;
    }

    boolean checkSms(String mobile, String code) {
        if (code == null || !code.equals(smsCodes.get(mobile))) return false;
        smsCodes.remove(mobile);
        return true;
    }

    String ticket(String mobile) {
        String t = secret();
        tickets.put(t, mobile);
        return t;
    }

    boolean useTicket(String mobile, String ticket) {
        if (ticket == null || mobile == null || !mobile.equals(tickets.get(ticket))) return false;
        tickets.remove(ticket);
        return true;
    }

    // ---- users and tokens ----
    JsonObject user(String name) {
        return name == null ? null : users.get(name);
    }

    JsonObject register(String mobile, int dept) {
        JsonObject u = users.get(mobile);
        if (u == null) {
            u = o("username", mobile, "nickname", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)), "avatar", "",
                    "gender", 0, "birthday", 0, "grade", "", "region", "", "signature", "", "education", "", "newFlag", 1,
                    "_userId", numId(), "_dept", dept, "_pwd", "", "_pay", "", "_amount", 0, "_work", 0, "_created", now());
            users.put(mobile, u);
        }
        return u;
    }

    JsonObject userInfo(JsonObject u) {
        JsonObject v = pub(u);
        v.addProperty("password", s(u, "_pwd").isEmpty() ? "" : "******");
        return v;
    }

    JsonObject sysUser(JsonObject u) {
        return o("username", s(u, "username"), "nickname", s(u, "nickname"), "avatar", s(u, "avatar"));
    }

    JsonObject issueTokens(String user) {
        String access = secret(), ref = secret();
        tokens.put(access, new String[]{user, String.valueOf(System.currentTimeMillis() + TOKEN_TTL * 1000), ref});
        refresh.put(ref, user);
        return o("access_token", access, "token_type", "bearer", "refresh_token", ref, "expires_in", TOKEN_TTL, "scope", "server");
    }

    String userOfToken(String access) {
        String[] t = access == null ? null : tokens.get(access);
        if (t == null) return null;
        if (Long.parseLong(t[1]) < System.currentTimeMillis()) {
            tokens.remove(access);
            return null;
        }
        return t[0];
    }

    void revoke(String access) {
        String[] t = tokens.remove(access);
        if (t != null) refresh.remove(t[2]);
    }

    boolean approved(JsonObject u) {
        return n(u, "_certStatus") == 2;
    }

    // ---- catalogue: the backend's grades, subjects and tags ----
    static final String[][] DEGREES = {{"211", "小学", "语文", "数学", "英语"}, {"212", "初中", "语文", "数学", "英语", "物理", "化学"},
            {"213", "高中", "语文", "数学", "英语", "物理", "化学", "生物"}, {"214", "大学", "高等数学", "大学英语"}};
    static final String[][] GRADES = {{"211", "小学", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级"},
            {"212", "初中", "初一", "初二", "初三"}, {"213", "高中", "高一", "高二", "高三"}};
    static final String[] GOOD = {"讲解清晰", "耐心细致", "回复及时", "方法巧妙"}, BAD = {"讲解不清", "态度一般", "回复太慢", "答非所问"};

    /** The answerer's tree: stages, and under each its subjects ("21302"). */
    JsonObject labelTree(Set<String> selected) {
        return tree("学段", DEGREES, "0", selected);
    }

    /** The asker's tree, as GradeSubjectView reads it: the stages 小学, 初中, 高中, and under each its grades ("2122"). */
    JsonObject gradeTree(Set<String> selected) {
        return tree("年级", GRADES, "", selected);
    }

    private static JsonObject tree(String name, String[][] table, String sep, Set<String> selected) {
        JsonArray degrees = new JsonArray();
        for (String[] d : table) {
            JsonArray leaves = new JsonArray();
            for (int i = 2; i < d.length; i++) {
                String v = d[0] + sep + (i - 1);
                leaves.add(o("labelName", d[i], "labelValue", v, "children", new JsonArray(), "selected", selected.contains(v) ? 1 : 0));
            }
            degrees.add(o("labelName", d[1], "labelValue", d[0], "children", leaves, "selected", selected.contains(d[0]) ? 1 : 0));
        }
        return o("labelName", name, "labelValue", "21", "children", degrees, "selected", 0);
    }

    /** {stage value, subject name, stage name} of a subject value, or null. */
    String[] subject(String value) {
        return find(DEGREES, "0", value);
    }

    /** {stage value, grade name, stage name} of a grade value, or null. */
    String[] grade(String value) {
        return find(GRADES, "", value);
    }

    private static String[] find(String[][] table, String sep, String value) {
        for (String[] d : table)
            for (int i = 2; i < d.length; i++) if ((d[0] + sep + (i - 1)).equals(value)) return new String[]{d[0], d[i], d[1]};
        return null;
    }

    static Set<String> strings(JsonObject j, String key) {
        Set<String> set = new HashSet<>();
        JsonElement e = j == null ? null : j.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) set.add(x.getAsString());
        return set;
    }

    // ---- groups (asker side) and answers (answerer side) ----
    List<JsonObject> msgs(JsonObject g) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : g.getAsJsonArray("_msgs")) l.add(e.getAsJsonObject());
        return l;
    }

    void addMessage(JsonObject g, JsonObject m) {
        JsonArray list = g.getAsJsonArray("_msgs");
        for (int i = 0; i < list.size(); i++)
            if (s(m, "id") != null && s(m, "id").equals(s(list.get(i).getAsJsonObject(), "id"))) {
                list.set(i, m);
                return;
            }
        list.add(m);
        g.addProperty("updateTime", now());
    }

    JsonObject answerOf(JsonObject g, String teacher) {
        for (JsonObject a : answers.values()) if (s(a, "groupId").equals(s(g, "groupId")) && teacher.equals(s(a, "_teacher"))) return a;
        return null;
    }

    JsonObject chosen(JsonObject g) {
        return answers.get(s(g, "answerId"));
    }

    /** The asker's view of a group. */
    JsonObject groupView(JsonObject g) {
        JsonObject v = pub(g);
        List<JsonObject> m = msgs(g);
        v.add("lastMessage", m.isEmpty() ? JsonNull.INSTANCE : m.get(m.size() - 1));
        JsonObject teacher = user(s(g, "recevier"));
        if (teacher != null) v.addProperty("groupAvatar", s(teacher, "avatar"));
        return v;
    }

    /** The answerer's view: the group seen through one answer record. */
    JsonObject answerView(JsonObject a) {
        JsonObject g = groups.get(s(a, "groupId"));
        JsonObject v = groupView(g);
        JsonObject asker = user(s(g, "username"));
        v.addProperty("id", s(a, "answerId"));
        v.addProperty("answerId", s(a, "answerId"));
        v.addProperty("recevier", s(a, "_teacher"));
        v.addProperty("groupAvatar", asker == null ? "" : s(asker, "avatar"));
        v.addProperty("status", n(a, "status"));
        v.addProperty("money", n(a, "money") > 0 ? n(a, "money") : n(g, "money"));
        v.addProperty("createTime", n(a, "createTime"));
        v.addProperty("updateTime", n(a, "updateTime"));
        return v;
    }

    void setAnswer(JsonObject a, int status) {
        a.addProperty("status", status);
        a.addProperty("updateTime", now());
        pusher.push(s(a, "_teacher"), "groupevent", answerView(a));
    }

    void setGroup(JsonObject g, int status, String event) {
        g.addProperty("status", status);
        g.addProperty("updateTime", now());
        pusher.push(s(g, "username"), event, groupView(g));
    }

    /** Offers an open group to every online, approved, working answerer teaching its subject. */
    void offer(JsonObject g, String event, String except) {
        for (JsonObject t : users.values()) if (!s(t, "username").equals(except)) offerTo(g, event, t);
    }

    void offerTo(JsonObject g, String event, JsonObject t) {
        String name = s(t, "username");
        if (n(t, "_dept") != 2 || !approved(t) || n(t, "_work") != 1 || name.equals(s(g, "username")) || !pusher.online(name)) return;
        Set<String> labels = strings(t.getAsJsonObject("_labels"), "labels");
        if (!labels.isEmpty() && !labels.contains(s(g, "subjectvalue"))) return;
        JsonObject a = answerOf(g, name);
        if (a == null) {
            a = o("answerId", id("A"), "groupId", s(g, "groupId"), "_teacher", name, "status", 0, "money", 0, "createTime", now(), "updateTime", now());
            answers.put(s(a, "answerId"), a);
        } else if (n(a, "status") != 0) return;
        a.addProperty("createTime", now());
        pusher.push(name, event, answerView(a));
    }

    int idleTeachers() {
        return filter(users.values(), t -> n(t, "_dept") == 2 && approved(t) && n(t, "_work") == 1 && pusher.online(s(t, "username"))).size();
    }

    boolean canSee(String user, JsonObject g) {
        if (user.equals(s(g, "username")) || answerOf(g, user) != null || strings(g, "_reviewers").contains(user)) return true;
        for (JsonObject bnd : bindings) if (user.equals(s(bnd, "_parent")) && s(g, "username").equals(s(bnd, "childname"))) return true;
        return false;
    }

    // ---- ledger ----
    JsonObject account(JsonObject u) {
        JsonObject card = cards.get(s(u, "username"));
        return o("username", s(u, "username"), "amount", n(u, "_amount"), "password", s(u, "_pay").isEmpty() ? "" : "******",
                "isOpenParentCard", card == null ? 0 : n(card, "dredge"), "parentCardAmount", card == null ? 0 : n(card, "kamount"),
                "parentUserName", card == null ? "" : s(card, "kusername"));
    }

    JsonObject card(String child) {
        return cards.computeIfAbsent(child, c -> o("username", c, "amount", 0, "kusername", "", "kamount", 0, "dredge", 0, "autorenew", 0, "autoamount", 0));
    }

    /** Books one PayOrder row; type 2 pay, 3 top-up, 4 refund, 5 income; way 1 balance, 2 WeChat, 3 Alipay, 5 family card; status 1 done, 0 unpaid. */
    JsonObject book(String user, String orderId, long amount, int type, int way, int status, String remark, String payer, long balance) {
        JsonObject u = user(user);
        JsonObject row = o("id", id("P"), "orderId", orderId, "userId", u == null ? 0 : n(u, "_userId"), "amount", amount, "type", type,
                "status", status, "way", way, "remark", remark, "payer", payer, "balance", balance, "createTime", now(), "_user", user);
        ledger.add(row);
        if (status == 1) pusher.push(user, "orderevent", pub(row));
        return row;
    }

    void creditBalance(String user, long amount, int type, String orderId, String remark) {
        JsonObject u = user(user);
        u.addProperty("_amount", n(u, "_amount") + amount);
        book(user, orderId, amount, type, 1, 1, remark, "平台", n(u, "_amount"));
    }

    // ---- notices and reviews ----
    void notice(String user, String title, String message) {
        JsonObject nt = o("id", numId(), "title", title, "message", message, "createTime", now(), "_user", user);
        notices.add(nt);
        pusher.push(user, "notifyevent", pub(nt));
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static boolean sameDay(long t, long day) {
        Calendar a = Calendar.getInstance(), c = Calendar.getInstance();
        a.setTimeInMillis(t);
        c.setTimeInMillis(day);
        return a.get(Calendar.YEAR) == c.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
    }

    /** StudentStatistical for an asker, computed from the groups it asked and the answerers' ratings. */
    JsonObject studyRecord(String asker) {
        List<JsonObject> mine = filter(groups.values(), g -> asker.equals(s(g, "username")) && n(g, "status") != 40);
        long today = now();
        int resolve = 0, todayResolve = 0, todayScore = 0;
        long duration = 0, todayDuration = 0;
        Set<String> teachers = new HashSet<>();
        Set<Long> days = new HashSet<>();
        Map<String, Integer> tags = new LinkedHashMap<>();
        for (JsonObject g : mine) {
            long t = n(g, "createTime");
            days.add(t / 86400000L);
            if (s(g, "recevier") != null) teachers.add(s(g, "recevier"));
            if (n(g, "status") < 5 || n(g, "status") == 100) continue;
            long d = Math.max(0, n(g, "_solvedTime") - n(g, "_startTime"));
            resolve++;
            duration += d;
            if (sameDay(t, today)) {
                todayResolve++;
                todayDuration += d;
            }
            JsonObject c = comments.get(s(g, "groupId") + "/t");
            if (c != null) {
                if (sameDay(n(c, "_time"), today)) todayScore += n(c, "star");
                String f = s(c, "features");
                if (f != null) for (String tag : f.split(",")) if (!tag.isEmpty()) tags.merge(tag, 1, Integer::sum);
            }
        }
        int persist = 0;
        for (long d = today / 86400000L; days.contains(d); d--) persist++;
        JsonArray cs = new JsonArray();
        for (Map.Entry<String, Integer> e : tags.entrySet()) cs.add(o("label", e.getKey(), "value", e.getValue()));
        return o("resolve", resolve, "duration", duration, "todayresolve", todayResolve, "todayduration", todayDuration,
                "persistday", persist, "todayscore", todayScore, "teachers", teachers.size(), "comments", cs);
    }

    /** Evaluation of an answerer: answers solved, average star given by askers, number of ratings. */
    JsonObject evaluation(String teacher) {
        int answered = 0, times = 0;
        long stars = 0;
        for (JsonObject a : answers.values()) {
            if (!teacher.equals(s(a, "_teacher")) || n(a, "status") != 7) continue;
            answered++;
            JsonObject c = comments.get(s(a, "groupId") + "/s");
            if (c != null) {
                times++;
                stars += n(c, "star");
            }
        }
        return o("answer", answered, "average", times == 0 ? 0 : Math.round(stars * 1.0 / times), "times", times);
    }
}
