package com.valmero.bitmore.model.order;

/**
 * Account of the logged-in user from "app/account/details". Money and point amounts are kept
 * as the strings the server sends; pay_points is parsed where it is shown.
 */
public class AccountDetails {

    private String mobile_phone; // 手机号
    private String username; // 昵称
    private String address; // 收货地址
    private String portrait; // 头像地址
    private String qr_url; // 邀请二维码内容
    private String user_money; // 钱包余额
    private String pay_points; // 积分
    private String profit_point; // 分润收益
    private boolean is_private; // 是否有私人车位

    public String getMobile_phone() {
        return mobile_phone;
    }

    public String getUsername() {
        return username;
    }

    public String getAddress() {
        return address;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getQr_url() {
        return qr_url;
    }

    public String getUser_money() {
        return user_money;
    }

    public String getPay_points() {
        return pay_points;
    }

    public String getProfit_point() {
        return profit_point;
    }

    public boolean isIs_private() {
        return is_private;
    }
}
