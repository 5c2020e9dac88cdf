// Backend stand-in (tests only): the socket.io server (Engine.IO v3 / socket.io v2, via netty-socketio)
// the app's SocketManager connects to with ?username=&access_token=&deptId=. It relays chat messages
// between the two sides of a group and carries the pushes Store makes.
package com.zero.xbzx.stub;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static com.zero.xbzx.stub.Store.*;

class SocketServer implements Store.Pusher {
    interface Handler {
        void on(String user, JsonObject data, AckRequest ack);
    }

    private final Store st;
    private final SocketIOServer server;
    private final ScheduledExecutorService beat = Executors.newSingleThreadScheduledExecutor();
    final Map<String, String> cookies = new java.util.concurrent.ConcurrentHashMap<>(); // user -> Cookie header of its last handshake

    SocketServer(Store st, int port) {
        this.st = st;
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(port);
        c.getSocketConfig().setReuseAddress(true);
        c.setRandomSession(true); // a new connection gets a new session even when it sends back the old "io" cookie
        c.setAuthorizationListener(h -> {
            synchronized (st) {
                String user = st.userOfToken(h.getSingleUrlParam("access_token"));
                return user != null && user.equals(h.getSingleUrlParam("username"));
            }
        });
        server = new SocketIOServer(c);
        server.addConnectListener(client -> {
            client.joinRoom(user(client));
            String cookie = client.getHandshakeData().getHttpHeaders().get("Cookie");
            cookies.put(user(client), cookie == null ? "" : cookie);
            client.sendEvent("heartevent", now());
        });
        listen("connectedevent", (u, d, ack) -> {
            push(u, "heartevent", new JsonPrimitive(now()));
            List<JsonObject> waiting = st.pending.get(u);
            if (n(d, "sync") == 1 && waiting != null && !waiting.isEmpty()) {
                push(u, "batchevent", arr(waiting));
                waiting.clear(); // the client acknowledges single messages only, so a batch counts as delivered
            }
        });
        listen("groupsyncevent", (u, d, ack) -> push(u, "batchgroupevent", arr(RestApi.map(newestFirst(filter(st.groups.values(),
                g -> u.equals(s(g, "username")) && !b(g, "_hidden")), "updateTime"), st::groupView))));
        listen("answersyncevent", (u, d, ack) -> push(u, "batchanswerevent", arr(RestApi.map(newestFirst(filter(st.answers.values(),
                a -> u.equals(s(a, "_teacher")) && !b(a, "_hidden") && n(a, "status") != 0), "updateTime"), st::answerView))));
        listen("newanswersyncevent", (u, d, ack) -> {
            for (JsonObject g : new ArrayList<>(st.groups.values())) {
                if (n(g, "status") == 100) st.offerTo(g, "robevent", st.user(u));
                else if (n(g, "mode") != 1 && n(g, "status") <= 1) st.offerTo(g, "inviteevent", st.user(u));
            }
        });
        listen("chatevent", (u, d, ack) -> {
            JsonObject m = d.has("content") && d.get("content").isJsonObject() ? d.getAsJsonObject("content") : null;
            JsonObject g = m == null ? null : st.groups.get(s(m, "groupId"));
            boolean asker = g != null && u.equals(s(g, "username"));
            if (g == null || s(m, "id") == null || !asker && !u.equals(s(g, "recevier")) || n(g, "status") == 40) {
                ack.sendAckData(java(RestApi.fail("消息无法发送")));
                return;
            }
            m.addProperty("orderNum", asker ? 1 : 2);
            m.remove("sendState");
            if (n(m, "createTime") == 0) m.addProperty("createTime", now());
            st.addMessage(g, m);
            if (!asker && n(m, "type") == 4) g.addProperty("vedioFlag", 1); // the answerer sent a video: the answer may be submitted
            String other = asker ? s(g, "recevier") : s(g, "username");
            if (other != null) {
                st.pending.computeIfAbsent(other, k -> new ArrayList<>()).add(m);
                push(other, "messageevent", m);
            }
            ack.sendAckData(java(RestApi.ok(s(m, "id"))));
        });
        listen("testchatevent", (u, d, ack) -> {
            JsonObject m = d.has("content") && d.get("content").isJsonObject() ? d.getAsJsonObject("content") : null;
            JsonObject t = m == null ? null : st.tests.get(s(m, "groupId"));
            if (t == null || !u.equals(s(t, "_owner")) || n(t, "result") != 4 || s(m, "id") == null) {
                ack.sendAckData(java(RestApi.fail("测试已结束")));
                return;
            }
            m.addProperty("orderNum", 2);
            m.remove("sendState");
            st.addMessage(t, m);
            ack.sendAckData(java(RestApi.ok(s(m, "id"))));
        });
        listen("replyevent", (u, d, ack) -> {
            List<JsonObject> waiting = st.pending.get(u);
            if (waiting != null) for (Iterator<JsonObject> it = waiting.iterator(); it.hasNext(); )
                if (String.valueOf(s(it.next(), "id")).equals(s(d, "messageId"))) it.remove();
        });
        listen("groupreplyevent", (u, d, ack) -> { });
        listen("answerreplyevent", (u, d, ack) -> { });
        listen("groupagainevent", (u, d, ack) -> {
            JsonObject g = st.groups.get(s(d, "groupId"));
            if (g == null || !u.equals(s(g, "username"))) return;
            if (n(g, "status") == 100) st.offer(g, "robevent", null);
            else if (n(g, "mode") != 1 && n(g, "status") <= 1) st.offer(g, "inviteevent", null);
        });
        listen("pushresultevent", (u, d, ack) -> {
            JsonObject g = st.groups.get(s(d, "groupId"));
            JsonObject a = g == null ? null : st.answerOf(g, u);
            if (a != null) a.addProperty("_opened", true);
        });
    }

    private static String user(SocketIOClient client) {
        return client.getHandshakeData().getSingleUrlParam("username");
    }

    private void listen(String event, Handler h) {
        server.addEventListener(event, Object.class, (client, data, ack) -> {
            JsonElement j = data == null ? null : GSON.toJsonTree(data);
            synchronized (st) {
                h.on(user(client), j != null && j.isJsonObject() ? j.getAsJsonObject() : new JsonObject(), ack);
            }
        });
    }

    void start() {
        server.start();
        beat.scheduleAtFixedRate(() -> server.getBroadcastOperations().sendEvent("heartevent", now()), 10, 10, TimeUnit.SECONDS);
    }

    void stop() {
        beat.shutdownNow();
        server.stop();
    }

    @Override
    public void push(String username, String event, JsonElement data) {
        if (username != null) server.getRoomOperations(username).sendEvent(event, java(data));
    }

    @Override
    public boolean online(String username) {
        return username != null && !server.getRoomOperations(username).getClients().isEmpty();
    }

    /** Gson tree to plain Java values Jackson writes back as the same JSON (whole numbers stay integral). */
    static Object java(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) m.put(x.getKey(), java(x.getValue()));
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : (JsonArray) e) l.add(java(x));
            return l;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        BigDecimal d = p.getAsBigDecimal();
        try {
            return d.longValueExact();
        } catch (ArithmeticException x) {
            return d.doubleValue();
        }
    }
}
