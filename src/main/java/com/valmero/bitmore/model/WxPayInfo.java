package com.valmero.bitmore.model;

/**
 * WeChat pay request for the back-payment of a parking fee ("v_shop/make-goods"); the same
 * fields as PaymentResult.
 */
public class WxPayInfo extends PaymentResult {

}
