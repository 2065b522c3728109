package com.valmero.bitmore.model;

/**
 * WeChat pay request for a goods purchase ("v_shop/payment"); the same fields as PaymentResult.
 */
public class WxPayInfo2 extends PaymentResult {

}
