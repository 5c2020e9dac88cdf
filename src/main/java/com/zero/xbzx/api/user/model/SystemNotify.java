/*
 * Holds one system notice as a mutable bean: title, message, creation time and a new-message flag,
 * plus the key. Both constructors and toJson follow the same pattern as the other notice records.
 */
package com.zero.xbzx.api.user.model;

import com.zero.xbzx.common.okhttp.GsonCreator;

/**
 * System notice (notifyevent / push type 0).
 * Stored by greenDAO (see the DAO of the same name in greendao.gen); the all-fields
 * constructor follows the column order.
 */
public class SystemNotify {
    /**
     * A boxed Long, so null can stand for a notice without a key.
     */
    private Long id;
    private String title;
    private String message;
    private long createTime;
    private boolean isNewMessage;

    public SystemNotify() {
    }

    /**
     * Arguments go into the fields in declaration order, unchecked, so null title or message are
     * kept.
     */
    public SystemNotify(Long id, String title, String message, long createTime, boolean isNewMessage) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.createTime = createTime;
        this.isNewMessage = isNewMessage;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public boolean getIsNewMessage() {
        return isNewMessage;
    }

    public void setIsNewMessage(boolean isNewMessage) {
        this.isNewMessage = isNewMessage;
    }

    /**
     * Converts the notice, including isNewMessage, to JSON using the shared Gson.
     */
    public String toJson() {
        return GsonCreator.getGson().toJson(this);
    }
}
