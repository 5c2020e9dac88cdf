/*
 * Carries the prepay parameters for a WeChat Pay request as strings, each with a getter and no
 * setter; the timestamp is a string as well, not a number.
 */
package com.zero.xbzx.api.pay.model;

/**
 * WeChat Pay prepay parameters for PayReq.
 */
public class WXPayResult {
    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
