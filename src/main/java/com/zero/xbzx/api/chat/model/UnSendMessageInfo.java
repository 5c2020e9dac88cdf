package com.zero.xbzx.api.chat.model;

/**
 * Socket message queued while offline, re-sent on reconnect (SocketManager).
 * Stored by greenDAO (see the DAO of the same name in greendao.gen); the all-fields
 * constructor follows the column order.
 */
public class UnSendMessageInfo {
    private Long id;
    private String messageId;
    private String socketEvent;
    private String message; //JSON text of the emitted object
    private long createTime;

    public UnSendMessageInfo() {
    }

    public UnSendMessageInfo(Long id, String messageId, String socketEvent, String message, long createTime) {
        this.id = id;
        this.messageId = messageId;
        this.socketEvent = socketEvent;
        this.message = message;
        this.createTime = createTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSocketEvent() {
        return socketEvent;
    }

    public void setSocketEvent(String socketEvent) {
        this.socketEvent = socketEvent;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
