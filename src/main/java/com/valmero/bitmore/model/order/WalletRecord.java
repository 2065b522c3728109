package com.valmero.bitmore.model.order;

/**
 * One wallet top-up record ("app/wallets/record"). type 2 gives days of bay use as the gift,
 * other types give money.
 */
public class WalletRecord {

    private String order_sn;
    private String type;
    private String money;
    private String give;
    private String create_time;

    public String getOrder_sn() {
        return order_sn;
    }

    public String getType() {
        return type;
    }

    public String getMoney() {
        return money;
    }

    public String getGive() {
        return give;
    }

    public String getCreate_time() {
        return create_time;
    }
}
