/*
 * Filled through its two setters, then toJson turns it into text with the Gson instance that
 * GsonCreator shares across the models.
 */
package com.zero.xbzx.api.chat.model.message;

import com.zero.xbzx.common.okhttp.GsonCreator;

/**
 * Acknowledgement of a received message (socket event replyevent).
 */
public class ReplyMessage {
    private String messageId;
    private int version;

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String toJson() {
        return GsonCreator.getGson().toJson(this);
    }
}
