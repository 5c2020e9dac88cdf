package com.zero.xbzx.common.push.core.message;

import org.json.JSONObject;

/**
 * Content of one push message: its news id (unique per message) and the JSON body the handlers
 * parse. Kept as plain strings so Gson can store the payload.
 */
public class PushPayload {
    private String newsId;
    private String messageBody;

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public void setMessageBody(JSONObject messageBody) {
        this.messageBody = messageBody == null ? null : messageBody.toString();
    }

    /**
     * The message body's JSON text, or "{}" when the push had no body.
     */
    @Override
    public String toString() {
        return messageBody == null ? "{}" : messageBody;
    }
}
