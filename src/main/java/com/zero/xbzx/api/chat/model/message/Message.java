package com.zero.xbzx.api.chat.model.message;

/**
 * Envelope of a chat socket event: {toUser, deptId, content}; subclasses hold the typed content.
 */
public abstract class Message {
    private String toUser;
    private int deptId;

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public abstract Object getContent();
}
