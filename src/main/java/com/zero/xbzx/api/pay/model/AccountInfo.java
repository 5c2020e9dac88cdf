package com.zero.xbzx.api.pay.model;

/**
 * Wallet of a user; amounts in 1/100 学豆. An empty password means no pay password is set.
 */
public class AccountInfo {
    private long amount;
    private String password;
    private int isOpenParentCard;
    private long parentCardAmount;

    public long getAmount() {
        return amount;
    }

    public String getPassword() {
        return password;
    }

    public int getIsOpenParentCard() {
        return isOpenParentCard;
    }

    public long getParentCardAmount() {
        return parentCardAmount;
    }
}
