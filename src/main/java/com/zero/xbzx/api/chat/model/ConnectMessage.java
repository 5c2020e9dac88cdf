package com.zero.xbzx.api.chat.model;

import com.zero.xbzx.common.okhttp.GsonCreator;

/**
 * Payload of the socket event connectedevent (sent on connect with sync=1 and from the heartbeat
 * with sync=0). deptId and username stay null, and so out of the JSON, unless set.
 */
public class ConnectMessage {
    private int sync;
    private Integer deptId;
    private String username;
    private long timestamp;

    public void setSync(int sync) {
        this.sync = sync;
    }

    public void setDeptId(Integer deptId) {
        this.deptId = deptId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String toJson() {
        return GsonCreator.getGson().toJson(this);
    }
}
