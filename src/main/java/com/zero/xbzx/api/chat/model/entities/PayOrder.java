/*
 * Models one payment notification record: server and order ids, user, amount, a numeric type code,
 * status, payment way, remark, payer, balance, creation time and an unread flag. getTypeMessage
 * turns the type code into display text. The class doubles as a greenDAO PropertyConverter that
 * stores a PayOrder as a JSON string and reads it back with GsonCreator's Gson. Unlike AoGroup,
 * AudioInfo and PicInfo, it does not implement Serializable.
 */
package com.zero.xbzx.api.chat.model.entities;

import com.zero.xbzx.common.okhttp.GsonCreator;

import org.greenrobot.greendao.converter.PropertyConverter;

public class PayOrder implements PropertyConverter<PayOrder, String> {

    /**
     * The record carries two ids: this nullable Long and the string id below. They are read and
     * written through separate accessors.
     */
    private Long databaseid;

    private String id;
    private String orderId;
    private int userId;
    private int amount;
    /**
     * 	type字段为枚举类型 0 提现通知 1 扣款 2 支付通知 3 充值通知 4 退款通知 5 收入通知 6红包通知
     */
    private int type;
    private int status;
    private int way;//	支付方式
    private String remark;//	备注
    private String payer;//	支付方
    private long balance;//	余额
    private long createTime;//	创建时间

    /**
     * Accessed through getIsNewMessage and setIsNewMessage. It starts as false for an object from
     * the no-argument constructor, and likewise for one parsed by Gson from JSON lacking this key.
     */
    private boolean isNewMessage;//是否未读 true为未读

    /**
     * Takes every field in declaration order and stores each argument as passed.
     */
    public PayOrder(Long databaseid, String id, String orderId, int userId, int amount,
                    int type, int status, int way, String remark, String payer, long balance,
                    long createTime, boolean isNewMessage) {
        this.databaseid = databaseid;
        this.id = id;
        this.orderId = orderId;
        this.userId = userId;
        this.amount = amount;
        this.type = type;
        this.status = status;
        this.way = way;
        this.remark = remark;
        this.payer = payer;
        this.balance = balance;
        this.createTime = createTime;
        this.isNewMessage = isNewMessage;
    }

    public PayOrder() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getUserId() {
        return userId;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    @Override
    public String toString() {
        return "PayOrder{" +
                "databaseid=" + databaseid +
                ", id='" + id + '\'' +
                ", orderId='" + orderId + '\'' +
                ", userId=" + userId +
                ", amount=" + amount +
                ", type=" + type +
                ", status=" + status +
                ", way=" + way +
                ", remark='" + remark + '\'' +
                ", payer='" + payer + '\'' +
                ", balance=" + balance +
                ", createTime=" + createTime +
                ", isNewMessage=" + isNewMessage +
                '}';
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getPayer() {
        return payer;
    }

    public void setPayer(String payer) {
        this.payer = payer;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getWay() {
        return way;
    }

    public void setWay(int way) {
        this.way = way;
    }

    /**
     * 返回消息类型文本
     */
    public String getTypeMessage() {
        // Maps codes 0 through 6 in the order listed in the type field's comment. For example,
        // type 3 returns "充值通知" and type 6 returns "红包通知".
        switch (type) {
            case 0:
                return "提现通知";
            case 1:
                return "扣款通知";
            case 2:
                return "支付通知";
            case 3:
                return "充值通知";
            case 4:
                return "退款通知";
            case 5:
                return "收入通知";
            case 6:
                return "红包通知";
        }
        // Any code outside 0 to 6, such as -1 or 7, falls through a switch that has no default
        // case and returns null. Code that shows this text must handle null.
        return null;
    }

    public String toJson() {
        return GsonCreator.getGson().toJson(this);
    }

    /**
     * Parses the JSON into a fresh PayOrder, and the receiver's own fields play no part.
     */
    @Override
    public PayOrder convertToEntityProperty(String databaseValue) {
        return GsonCreator.getGson().fromJson(databaseValue, PayOrder.class);
    }

    /**
     * Serializes the argument rather than this instance.
     */
    @Override
    public String convertToDatabaseValue(PayOrder entityProperty) {
        return entityProperty.toJson();
    }

    public Long getDatabaseid() {
        return databaseid;
    }

    public void setDatabaseid(Long databaseid) {
        this.databaseid = databaseid;
    }

    public boolean getIsNewMessage() {
        return isNewMessage;
    }

    public void setIsNewMessage(boolean isNewMessage) {
        this.isNewMessage = isNewMessage;
    }
}
