/*
 * Mutable bean with a getter and setter for each field.
 */
package com.zero.xbzx.api.pay.model;

/**
 * A voucher exchange record; exchangeState 0 = not yet received, 1 = received.
 */
public class VoucherExchangeInfo {
    private String id;
    private int amount;
    /**
     * A plain int with no check, so values other than 0 or 1 pass through unchanged.
     */
    private int exchangeState;
    private long createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getExchangeState() {
        return exchangeState;
    }

    public void setExchangeState(int exchangeState) {
        this.exchangeState = exchangeState;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
