/*
 * Holds the outcome of a teacher certification with the same shape and accessors as the other
 * notice records but fewer fields. Only the real name, status, result text, title, description,
 * update time and new-message flag sit beside the key and user name. toJson serializes it through
 * the shared Gson.
 */
package com.zero.xbzx.api.user.model;

import com.zero.xbzx.common.okhttp.GsonCreator;

/**
 * Result of a career-teacher certification (teachercertevent / push type 10).
 * Stored by greenDAO (see the DAO of the same name in greendao.gen); the all-fields
 * constructor follows the column order.
 */
public class AoTeacherCertification {
    /**
     * A boxed Long, so null can stand for a record without a key.
     */
    private Long id;
    private String username;
    private String realname;
    private int status;
    private String result;
    private long updateTime;
    private String title;
    private String description;
    private boolean isNewMessage;

    public AoTeacherCertification() {
    }

    /**
     * Fields are assigned in declaration order with no checks, so callers must keep to this
     * argument order.
     */
    public AoTeacherCertification(Long id, String username, String realname, int status, String result, long updateTime, String title, String description, boolean isNewMessage) {
        this.id = id;
        this.username = username;
        this.realname = realname;
        this.status = status;
        this.result = result;
        this.updateTime = updateTime;
        this.title = title;
        this.description = description;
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

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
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

    /**
     * A get prefix rather than is, matching the other notice records.
     */
    public boolean getIsNewMessage() {
        return isNewMessage;
    }

    public void setIsNewMessage(boolean isNewMessage) {
        this.isNewMessage = isNewMessage;
    }

    /**
     * Output format follows whatever GsonCreator's Gson is set to produce.
     */
    public String toJson() {
        return GsonCreator.getGson().toJson(this);
    }
}
