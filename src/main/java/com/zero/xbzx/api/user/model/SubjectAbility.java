/*
 * Holds the result of a subject ability test as a mutable bean. A no-argument and an all-fields
 * constructor sit beside a getter and setter per field, a new-message flag and toJson using the
 * shared Gson. It is the smallest result record here, with only status and text besides the key,
 * user and time.
 */
package com.zero.xbzx.api.user.model;

import com.zero.xbzx.common.okhttp.GsonCreator;

/**
 * Result of a subject ability test (testresultevent / push type 7).
 * Stored by greenDAO (see the DAO of the same name in greendao.gen); the all-fields
 * constructor follows the column order.
 */
public class SubjectAbility {
    /**
     * A boxed Long, so null marks a record that has no key yet.
     */
    private Long id;
    private String username;
    private int status;
    private String title;
    private String description;
    private long updateTime;
    private boolean isNewMessage;

    public SubjectAbility() {
    }

    /**
     * Assigns each argument to the field of the same position without checks; the three leading
     * non-key values are user name, status and title, in that order.
     */
    public SubjectAbility(Long id, String username, int status, String title, String description, long updateTime, boolean isNewMessage) {
        this.id = id;
        this.username = username;
        this.status = status;
        this.title = title;
        this.description = description;
        this.updateTime = updateTime;
        this.isNewMessage = isNewMessage;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean getIsNewMessage() {
        return isNewMessage;
    }

    public void setIsNewMessage(boolean isNewMessage) {
        this.isNewMessage = isNewMessage;
    }

    /**
     * Serializes all fields, the flag included, using GsonCreator's shared Gson settings.
     */
    public String toJson() {
        return GsonCreator.getGson().toJson(this);
    }
}
