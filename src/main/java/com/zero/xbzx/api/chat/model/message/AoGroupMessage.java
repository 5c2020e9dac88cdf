/*
 * Message subtype whose payload is an AoGroup. getContent exposes it as Object to match the
 * Message override, while setContent accepts only AoGroup. toJson writes the whole object with the
 * shared Gson instance.
 */
package com.zero.xbzx.api.chat.model.message;

import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.okhttp.GsonCreator;

public class AoGroupMessage extends Message {

    private AoGroup content;

    @Override
    public Object getContent() {
        return content;
    }

    public void setContent(AoGroup content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "AoGroupMessage{" +
                "content=" + content +
                '}';
    }

    public String toJson() {
        return GsonCreator.getGson().toJson(this);
    }
}
