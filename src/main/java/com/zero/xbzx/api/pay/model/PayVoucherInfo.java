/*
 * Holds the voucher section of a payment reply, filled by Gson: a count plus lists of usable and
 * unusable vouchers, which the annotations read from the JSON keys "availables" and "disable".
 * Callers read and write the fields through getters and setters, and toString prints all three for
 * logging.
 */
package com.zero.xbzx.api.pay.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 支付回复优惠券信息
 */
public class PayVoucherInfo {
    /**
     * The count is set separately from the lists, so nothing here keeps it equal to the size of
     * either list.
     */
    private int count;
    /**
     * The wire name comes from this annotation, so renaming the field leaves the JSON key
     * "disable" unchanged.
     */
    @SerializedName("disable")
    private List<VoucherInfo> disableVoucherList;
    @SerializedName("availables")
    private List<VoucherInfo> availableVoucherList;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<VoucherInfo> getDisableVoucherList() {
        return disableVoucherList;
    }

    public void setDisableVoucherList(List<VoucherInfo> disableVoucherList) {
        this.disableVoucherList = disableVoucherList;
    }

    public List<VoucherInfo> getAvailableVoucherList() {
        return availableVoucherList;
    }

    public void setAvailableVoucherList(List<VoucherInfo> availableVoucherList) {
        this.availableVoucherList = availableVoucherList;
    }

    @Override
    public String toString() {
        return "PayVoucherInfo{" +
                "count=" + count +
                ", disableVoucherList=" + disableVoucherList +
                ", availableVoucherList=" + availableVoucherList +
                '}';
    }
}
