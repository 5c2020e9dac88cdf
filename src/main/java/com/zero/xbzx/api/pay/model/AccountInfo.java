package com.zero.xbzx.api.pay.model;

/**
 * Wallet of a user; amounts in 1/100 学豆. An empty password means no pay password is set.
 * parentUserName is the user name of the parent who opened the family card.
 */
public class AccountInfo {
    private long amount;
    private String password;
    private int isOpenParentCard;
    private long parentCardAmount;
    private String parentUserName;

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

    public String getParentUserName() {
        return parentUserName;
    }
}
