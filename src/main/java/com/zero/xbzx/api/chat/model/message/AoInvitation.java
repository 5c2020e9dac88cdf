/*
 * Wrapper that carries one Invitation as its content and serializes itself with the shared Gson
 * instance. Unlike the message classes, it extends nothing, yet getContent still returns Object.
 */
package com.zero.xbzx.api.chat.model.message;

import com.zero.xbzx.common.okhttp.GsonCreator;

import java.io.Serializable;

public class AoInvitation implements Serializable {


    private Invitation content;

    @Override
    public String toString() {
        return "AoInvitation{" +
                "content=" + content +
                '}';
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Invitation content) {
        this.content = content;
    }

    public String toJson() {
        return GsonCreator.getGson().toJson(this);
    }
}
