package com.valmero.bitmore.model;

/**
 * One membership card on offer, from "v_shop/membership/card/items".
 */
public class MemberCard {

    private int id;
    private String name;
    private String desc; // 说明，以“》”分条
    private String amount; // 价格

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getAmount() {
        return amount;
    }
}
