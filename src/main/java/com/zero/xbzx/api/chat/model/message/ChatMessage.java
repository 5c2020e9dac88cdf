/*
 * Message subtype carrying one AoMessage as content. getContent exposes it as Object, and toJson
 * writes the whole object with the shared Gson instance.
 */
package com.zero.xbzx.api.chat.model.message;

import com.zero.xbzx.common.okhttp.GsonCreator;

public class ChatMessage extends Message {


    private AoMessage content;

    @Override
    public Object getContent() {
        return content;
    }

    public void setContent(AoMessage content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "ChatMessage{" +
                "content=" + content +
                '}';
    }

    public String toJson() {
        return GsonCreator.getGson().toJson(this);
    }
}
