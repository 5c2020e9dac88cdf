/*
 * Serializable JSON model of one family account. It holds username and amount, kusername and
 * kamount, and the ints dredge, autorenew and autoamount as plain get/set pairs with no checks.
 */
package com.zero.xbzx.api.familycard.model;

import java.io.Serializable;

public class FamilyAccount implements Serializable {
    private String username;
    /**
     * The fields are primitive ints, so a key absent from the JSON leaves 0 and a zero cannot be
     * told apart from a missing value; the strings stay null instead.
     */
    private int amount;
    private String kusername;
    private int kamount;
    private int dredge;
    private int autorenew;
    private int autoamount;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getKusername() {
        return kusername;
    }

    public void setKusername(String kusername) {
        this.kusername = kusername;
    }

    public int getKamount() {
        return kamount;
    }

    public void setKamount(int kamount) {
        this.kamount = kamount;
    }

    public int getDredge() {
        return dredge;
    }

    public void setDredge(int dredge) {
        this.dredge = dredge;
    }

    public int getAutorenew() {
        return autorenew;
    }

    public void setAutorenew(int autorenew) {
        this.autorenew = autorenew;
    }

    public int getAutoamount() {
        return autoamount;
    }

    public void setAutoamount(int autoamount) {
        this.autoamount = autoamount;
    }

    /**
     * Strings are wrapped in quotes in the output, so a null name prints as 'null', which looks
     * the same as the literal text null.
     */
    @Override
    public String toString() {
        return "FamilyAccount{" +
                "username='" + username + '\'' +
                ", amount=" + amount +
                ", kusername='" + kusername + '\'' +
                ", kamount=" + kamount +
                ", dredge=" + dredge +
                ", autorenew=" + autorenew +
                ", autoamount=" + autoamount +
                '}';
    }
}
