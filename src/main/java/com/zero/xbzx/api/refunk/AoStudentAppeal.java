/*
 * Models a refund appeal on one question group as a mutable bean. It has a no-argument
 * constructor, an all-fields constructor, a getter and setter per field, and toJson, which writes
 * the whole object, including the nested group and the picture array, through the shared Gson. The
 * numeric status and its text descriptions sit side by side, and nothing here keeps them
 * consistent. The accessors store and return references unchanged, with no copying or checks.
 */
package com.zero.xbzx.api.refunk;

import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.okhttp.GsonCreator;
import java.io.Serializable;

/**
 * Refund appeal on a question group (RefundApi body and reply, appealevent / push type 6).
 * Stored by greenDAO (see the DAO of the same name in greendao.gen); the all-fields
 * constructor follows the column order.
 */
public class AoStudentAppeal implements Serializable {
    /**
     * A fixed version lets Java serialization read instances back while the fields stay the same.
     * Every field must itself be serializable for writing to succeed, including a non-null
     * AoGroup, or the write throws.
     */
    private static final long serialVersionUID = 1L;
    /**
     * A boxed Long, so it can be null while no key exists yet; every other numeric field is
     * primitive and defaults to 0.
     */
    private Long id;
    private String username;
    private String nickname;
    private String groupId;
    private String reason;
    private String details;
    /**
     * An int count of the smallest currency unit, so 1250 means 12.50. The int range caps it at
     * 2147483647, about 21.47 million in the larger unit.
     */
    private int money; //金额(分)
    /**
     * The array reference is kept and handed out as is, so a caller that changes the array changes
     * this object too.
     */
    private String[] pics; //图片地址
    private int status; //0 提交申请 1 已受理 2 审核通过 3 审核不通过
    /**
     * Held apart from status and never computed from it here.
     */
    private String statusDes;
    private String progressDes;
    private String result;
    private String action; //退款去向
    private String serviceno; //服务单号
    /**
     * A whole nested group object, so toJson serializes it in full inside this appeal.
     */
    private AoGroup aoGroup;
    private long createTime;
    private long updateTime;
    /**
     * Accessed through getIsNewMessage and setIsNewMessage, not the isX form usual for booleans.
     */
    private boolean isNewMessage;

    public AoStudentAppeal() {
    }

    /**
     * The parameters follow the field order exactly. Each argument is assigned as given, so nulls
     * and a shared array are kept.
     */
    public AoStudentAppeal(Long id, String username, String nickname, String groupId, String reason, String details, int money, String[] pics, int status, String statusDes, String progressDes, String result, String action, String serviceno, AoGroup aoGroup, long createTime, long updateTime, boolean isNewMessage) {
        this.id = id;
        this.username = username;
        this.nickname = nickname;
        this.groupId = groupId;
        this.reason = reason;
        this.details = details;
        this.money = money;
        this.pics = pics;
        this.status = status;
        this.statusDes = statusDes;
        this.progressDes = progressDes;
        this.result = result;
        this.action = action;
        this.serviceno = serviceno;
        this.aoGroup = aoGroup;
        this.createTime = createTime;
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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String[] getPics() {
        return pics;
    }

    public void setPics(String[] pics) {
        this.pics = pics;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusDes() {
        return statusDes;
    }

    public void setStatusDes(String statusDes) {
        this.statusDes = statusDes;
    }

    public String getProgressDes() {
        return progressDes;
    }

    public void setProgressDes(String progressDes) {
        this.progressDes = progressDes;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getServiceno() {
        return serviceno;
    }

    public void setServiceno(String serviceno) {
        this.serviceno = serviceno;
    }

    public AoGroup getAoGroup() {
        return aoGroup;
    }

    public void setAoGroup(AoGroup aoGroup) {
        this.aoGroup = aoGroup;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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
     * The output keys and null handling depend on how GsonCreator configures its Gson.
     */
    public String toJson() {
        return GsonCreator.getGson().toJson(this);
    }
}
