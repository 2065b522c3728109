package com.valmero.bitmore.model.order;

/**
 * One wallet top-up offer ("app/wallets/lists", "app/wallets/activity"): the amount paid,
 * the gift that comes with it and a description.
 */
public class RechargeItem {

    private int id;
    private String money; // 充值金额
    private String give; // 赠送金额或天数
    private String notes; // 说明

    public int getId() {
        return id;
    }

    public String getMoney() {
        return money;
    }

    public String getGive() {
        return give;
    }

    public String getNotes() {
        return notes;
    }
}
