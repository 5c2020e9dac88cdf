/*
 * Holds one voucher as read-only data. Each field is private and has only a getter, with no setter
 * or constructor arguments, so callers can read the values but never change them.
 */
package com.zero.xbzx.api.pay.model;

/**
 * A voucher; available 0 = unusable, type 1 = full-payment voucher.
 */
public class VoucherInfo {
    private String id;
    private int amount;
    private int available;
    private int type;
    /**
     * Kept beside the numeric type and never derived from it in this class.
     */
    private String typeName;
    private String description;
    private long expireTime;

    public String getId() {
        return id;
    }

    public int getAmount() {
        return amount;
    }

    public int getAvailable() {
        return available;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getDescription() {
        return description;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
