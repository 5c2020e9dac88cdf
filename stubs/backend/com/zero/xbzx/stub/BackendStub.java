// Backend stand-in (tests only): starts the REST API with the H5 pages, the socket.io server and the
// Qiniu-style file host on 127.0.0.1, and offers what a test needs and the app never can: the SMS
// code sent to a phone, crediting an account, the platform's review decisions, and pointing the app
// at itself.
package com.zero.xbzx.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.zero.xbzx.stub.Store.*;

public class BackendStub {
    private final Store store = new Store();
    private HttpServer http, files;
    private SocketServer socket;
    private ExecutorService pool;
    private int socketPort;

    /** Starts everything on free ports of 127.0.0.1. */
    public BackendStub start() throws IOException {
        pool = Executors.newCachedThreadPool();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new RestApi(store, this));
        http.createContext("/h5/", this::servePage);
        http.setExecutor(pool);
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", this::serveFile);
        files.setExecutor(pool);
        try (ServerSocket probe = new ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1"))) {
            socketPort = probe.getLocalPort();
        }
        socket = new SocketServer(store, socketPort);
        store.pusher = socket;
        socket.start();
        http.start();
        files.start();
        return this;
    }

    public void stop() {
        if (socket != null) socket.stop();
        if (http != null) http.stop(0);
        if (files != null) files.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String socketUrl() {
        return "http://127.0.0.1:" + socketPort;
    }

    /** The Cookie header this user's last socket handshake carried ("" for none), or null if it never connected. */
    public String socketCookie(String username) {
        return socket.cookies.get(username);
    }

    /** Whether the stand-in has this user's socket in its room, so events pushed to the user reach it. */
    public boolean online(String username) {
        return socket.online(username);
    }

    /** Host[:port] for the Qiniu SDK's upload zone (form uploads are POSTed to its root). */
    public String uploadHost() {
        return "127.0.0.1:" + files.getAddress().getPort();
    }

    /** Prefix under which uploaded keys are served back. */
    public String fileUrl() {
        return "http://" + uploadHost() + "/";
    }

    /** Points the app's configuration (ParentAppConfig, QiniuUploader, crash log, quality page) at this stand-in. */
    public BackendStub useForApp() {
        String base = baseUrl();
        System.setProperty("xbzx.baseUrl", base);
        System.setProperty("xbzx.gatewayUrl", base.substring(0, base.length() - 1));
        System.setProperty("xbzx.h5Url", base + "h5/");
        System.setProperty("xbzx.statementUrl", base + "h5/statement/");
        System.setProperty("xbzx.socketUrl", socketUrl());
        System.setProperty("xbzx.crashUrl", base + "console/error");
        System.setProperty("xbzx.qualityUrl", base + "h5/cms/quality.html");
        System.setProperty("xbzx.uploadHost", uploadHost());
        return this;
    }

    /** The last SMS code sent to this phone and not yet used, or null. */
    public String smsCode(String mobile) {
        synchronized (store) {
            return store.smsCodes.get(mobile);
        }
    }

    /** The crash reports received so far (their msg). */
    public java.util.List<String> crashLogs() {
        synchronized (store) {
            return new java.util.ArrayList<>(store.crashLogs);
        }
    }

    /** Publishes a version of the app (appId as the app sends it: 1, or 2 for the student app): older clients are told to update. */
    public void release(int appId, int versionCode, String downloadUrl, String explain, boolean force) {
        synchronized (store) {
            store.releases.put(String.valueOf(appId), o("_code", versionCode, "isNeed", 2, "isForce", force ? 2 : 1,
                    "downloadUrl", downloadUrl, "versionExplain", explain));
        }
    }

    /** The last coordinates a user's app sent (collector/coords), as JSON, or null. */
    public String coords(String username) {
        synchronized (store) {
            JsonObject u = store.user(username);
            return u == null || !u.has("_coords") ? null : u.get("_coords").toString();
        }
    }

    /** The WeChat auto top-up contract last asked for a child's family card ({id, balance, recharge, signed}), or null. */
    public JsonObject autoTopUpContract(String child) {
        synchronized (store) {
            JsonObject c = store.cards.containsKey(child) ? store.card(child).getAsJsonObject("_contract") : null;
            return c == null ? null : c.deepCopy();
        }
    }

    /** The sums (cents) of the WeChat and Alipay orders made for a user or a child's family card, in no set order. */
    public java.util.List<Long> payOrders(String user) {
        synchronized (store) {
            java.util.List<Long> sums = new java.util.ArrayList<>();
            for (JsonObject p : store.orders.values())
                if ("prepay".equals(s(p, "_kind")) && user.equals(s(p, "_user"))) sums.add(n(p, "money"));
            return sums;
        }
    }

    /** Credits cents to a user's balance ("13800000000") or to a child's family card ("kin:13800000000", which opens it). */
    public void credit(String account, long amount) {
        synchronized (store) {
            boolean kin = account.startsWith("kin:");
            String user = kin ? account.substring(4) : account;
            if (store.user(user) == null || amount <= 0) throw new IllegalArgumentException("no such account: " + account);
            if (!kin) {
                store.creditBalance(user, amount, 3, store.id("R"), "充值");
                return;
            }
            JsonObject card = store.card(user);
            card.addProperty("dredge", 1);
            card.addProperty("kamount", n(card, "kamount") + amount);
            store.book(user, store.id("R"), amount, 3, 5, 1, "亲属卡充值", s(card, "kusername"), n(card, "kamount"));
        }
    }

    /** Moves a question's creation time back, as if millis had passed since it was asked. */
    public void backdate(String groupId, long millis) {
        synchronized (store) {
            JsonObject g = store.groups.get(groupId);
            g.addProperty("createTime", n(g, "createTime") - millis);
        }
    }

    /** A paid rob-mode question nobody took in time: refunded and marked 抢答超时 (30). */
    public void robTimeout(String groupId) {
        synchronized (store) {
            JsonObject g = store.groups.get(groupId);
            if (n(g, "status") != 100) throw new IllegalStateException("not waiting for answerers: " + groupId);
            store.creditBalance(s(g, "username"), n(g, "_paid"), 4, s(g, "orderId"), "抢答超时退款");
            g.addProperty("_paid", 0);
            store.setGroup(g, 30, "groupevent");
        }
    }

    /** The platform's review of everything this user has waiting: tutor certification, ability tests and refund appeals. */
    public void review(String username, boolean pass) {
        synchronized (store) {
            JsonObject u = store.user(username);
            if (u == null) throw new IllegalArgumentException("no such user: " + username);
            int status = pass ? 2 : 3;
            for (String key : new String[]{"_career", "_college"}) {
                JsonObject p = u.getAsJsonObject(key);
                if (p == null || n(p, "status") != 1) continue;
                p.addProperty("status", status);
                u.addProperty("_certStatus", status);
                JsonObject ev = o("id", store.numId(), "username", username, "realname", s(p, "realname"), "status", status,
                        "result", pass ? "认证通过" : "认证未通过", "updateTime", now(), "title", "认证结果",
                        "description", pass ? "您的认证已通过审核" : "您的认证未通过审核");
                if (key.equals("_college")) for (String f : new String[]{"idNumber", "idPicture", "qualification", "qualifications"}) ev.add(f, p.get(f));
                store.pusher.push(username, key.equals("_career") ? "teachercertevent" : "authenticationevent", ev);
                store.notice(username, "认证结果", s(ev, "description"));
            }
            for (JsonObject t : store.tests.values()) {
                if (!username.equals(s(t, "_owner")) || n(t, "result") != 1) continue;
                t.addProperty("result", status);
                store.pusher.push(username, "testresultevent", o("id", store.numId(), "username", username, "status", status, "title", "能力测试结果",
                        "description", s(t, "subjectname") + (pass ? "测试通过" : "测试未通过"), "updateTime", now()));
            }
            for (JsonObject ap : store.appeals) {
                if (!username.equals(s(ap, "username")) || n(ap, "status") != 0) continue;
                JsonObject g = store.groups.get(s(ap, "groupId")), a = store.chosen(g);
                long paid = n(g, "_paid");
                g.addProperty("_paid", 0);
                if (paid > 0) store.creditBalance(pass ? username : s(a, "_teacher"), paid, pass ? 4 : 5, s(g, "orderId"), pass ? "退款" : "解答收入");
                ap.addProperty("status", pass ? 2 : 3); // as AoStudentAppeal reads it: 2 approved, 3 refused
                ap.addProperty("statusDes", pass ? "退款成功" : "退款失败");
                ap.addProperty("progressDes", pass ? "平台已同意退款，款项已退回余额" : "平台审核未通过");
                ap.addProperty("result", pass ? "同意退款" : "不同意退款");
                ap.addProperty("updateTime", now());
                store.setAnswer(a, pass ? 21 : 20);
                store.setGroup(g, pass ? 20 : 21, "groupevent");
                JsonObject v = pub(ap);
                v.add("aoGroup", store.groupView(g));
                for (String to : new String[]{username, s(a, "_teacher")}) store.pusher.push(to, "appealevent", v);
            }
        }
    }

    /** The H5 pages the app opens under h5/: WebViewActivity's page keys and QualityTipsActivity's page; key -> title. */
    private static final Map<String, String> PAGES = Map.of("userGuidance", "用户协议", "privacy", "隐私政策",
            "helpAndFeedback", "帮助与反馈", "complaint", "投诉与建议", "history", "历史记录", "refund_protocol", "退款协议",
            "cms/quality", "质检老师说明");

    /** GET /h5/KEY.html: a plain HTML page saying which page it is. */
    private void servePage(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().replaceAll("^/h5/|\\.html$", ""), title = PAGES.get(key);
        byte[] out = title == null ? new byte[0] : ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + key + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        ex.sendResponseHeaders(title == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Qiniu form upload (POST / with token, key, file) and serving stored keys back (GET /key). */
    private void serveFile(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json";
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            RestApi.Part file = null;
            String token = null, key = null;
            for (RestApi.Part p : RestApi.multipart(RestApi.readAll(ex.getRequestBody()), String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")))) {
                if ("file".equals(p.name)) file = p;
                else if ("token".equals(p.name)) token = new String(p.data, StandardCharsets.UTF_8);
                else if ("key".equals(p.name)) key = new String(p.data, StandardCharsets.UTF_8);
            }
            boolean tokenOk;
            synchronized (store) {
                tokenOk = store.validUploadToken(token);
            }
            if (file == null || !tokenOk) {
                status = 401;
                out = o("error", file == null ? "file not specified" : "bad token").toString().getBytes(StandardCharsets.UTF_8);
            } else {
                synchronized (store) {
                    if (key == null || key.isEmpty()) key = store.id("K");
                    store.files.put(key, file.data);
                }
                out = o("key", key, "hash", Integer.toHexString(java.util.Arrays.hashCode(file.data))).toString().getBytes(StandardCharsets.UTF_8);
            }
        } else {
            synchronized (store) {
                out = store.files.get(ex.getRequestURI().getPath().substring(1));
            }
            if (out == null) {
                status = 404;
                out = new byte[0];
            } else type = "application/octet-stream";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
