package com.zero.xbzx.api.chat.model.message;

import com.zero.xbzx.common.okhttp.GsonCreator;

/**
 * Tells the server an answerer opened an invited group (socket event pushresultevent).
 */
public class PushResultMessage {
    private String groupId;
    private String username;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String toJson() {
        return GsonCreator.getGson().toJson(this);
    }
}
