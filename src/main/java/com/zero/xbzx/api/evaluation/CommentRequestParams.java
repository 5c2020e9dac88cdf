/*
 * Plain mutable bean with a getter and setter for each of its seven fields. Its fixed
 * serialVersionUID keeps the Serializable form compatible as long as the fields keep their shape.
 */
package com.zero.xbzx.api.evaluation;

import java.io.Serializable;

/**
 * A rating of the other side of a question group: request body of xueba/evaluate/scomment and
 * tcomment, reply of tinfo/sinfo.
 */
public class CommentRequestParams implements Serializable {
    private static final long serialVersionUID = 1L;
    private String groupId;
    private String fromUser;
    private String toUser;
    /**
     * Only the values 1 and 2 are named, and the default 0 of an unset field matches neither.
     */
    private int isPraise; //1 好评 2 差评
    private String features; //标签, 逗号分隔
    private String remark;
    /**
     * No range check is made here, and an unset star reads as 0.
     */
    private int star;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }
}
