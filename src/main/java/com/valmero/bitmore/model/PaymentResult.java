package com.valmero.bitmore.model;

/**
 * Answer of an order request paid with WeChat: the fields of the WeChat pay request (signType
 * carries the signature that goes into the request) and is_payment, where 0 means nothing is left
 * to pay.
 */
public class PaymentResult {

    private int is_payment; // 是否需要支付（0 否，1 是）
    private String appId;
    private String partnerid;
    private String prepayid;
    private String nonceStr;
    private String timeStamp;
    private String signType;

    public int getIs_payment() {
        return is_payment;
    }

    public String getAppId() {
        return appId;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSignType() {
        return signType;
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "{" +
            "is_payment=" + is_payment +
            ", appId='" + appId + '\'' +
            ", partnerid='" + partnerid + '\'' +
            ", prepayid='" + prepayid + '\'' +
            ", nonceStr='" + nonceStr + '\'' +
            ", timeStamp='" + timeStamp + '\'' +
            ", signType='" + signType + '\'' +
            '}';
    }
}
