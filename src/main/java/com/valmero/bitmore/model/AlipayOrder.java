package com.valmero.bitmore.model;

/**
 * Answer of an order request paid with Alipay: payinfo is the signed order string for the Alipay
 * client; is_payment 0 means nothing is left to pay.
 */
public class AlipayOrder {

    private String payinfo;
    private int is_payment; // 是否需要支付（0 否，1 是）

    public String getPayinfo() {
        return payinfo;
    }

    public int getIs_payment() {
        return is_payment;
    }
}
