package com.zero.xbzx.testing;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP calls to the backend stand-in under another user's token: the other side of a job
 * (an asker answering an answerer) acts through these while the app runs as the logged-in user.
 */
public final class StandInCalls {
    private StandInCalls() {
    }

    /** Signs the phone up (deptId as the app sends it) and returns its access token. */
    public static String signUp(String mobile, int deptId) {
        return Accounts.signUp(mobile, deptId).getAccessToken();
    }

    /** Sends the call (pathAndQuery relative to the base URL, body as JSON or null) and returns the reply's "result"; fails on a non-200 code. */
    public static JsonElement call(String token, String method, String pathAndQuery, Object body) {
        JsonObject reply = raw(token, method, pathAndQuery, body);
        if (reply.get("code").getAsInt() != 200) throw new AssertionError(pathAndQuery + ": " + reply);
        return reply.get("result");
    }

    public static JsonObject raw(String token, String method, String pathAndQuery, Object body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Backend.get().baseUrl() + pathAndQuery).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            in.transferTo(bo);
            return JsonParser.parseString(bo.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
