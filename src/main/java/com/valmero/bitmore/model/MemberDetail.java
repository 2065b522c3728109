package com.valmero.bitmore.model;

/**
 * Membership of the user from "v_shop/membership/users/details". stated 0 means no membership;
 * card_cat is the card category (1 and 2 change the card style).
 */
public class MemberDetail {

    private int stated; // 会员状态（0 未开通）
    private String card_name;
    private String expires_time; // 有效期
    private String card_desc;
    private int card_cat; // 卡类别

    public int getStated() {
        return stated;
    }

    public String getCard_name() {
        return card_name;
    }

    public String getExpires_time() {
        return expires_time;
    }

    public String getCard_desc() {
        return card_desc;
    }

    public int getCard_cat() {
        return card_cat;
    }
}
