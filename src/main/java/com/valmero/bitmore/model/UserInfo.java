package com.valmero.bitmore.model;

/**
 * The logged-in user as stored by UserStore: the session token and the registration step
 * (is_reg 1 sends the user on to add a first car, 2 once a car is added).
 */
public class UserInfo {

    private String token;
    private int is_reg;

    public String getToken() {
        return token;
    }

    public int getIs_reg() {
        return is_reg;
    }

    public void setIs_reg(int is_reg) {
        this.is_reg = is_reg;
    }

    @Override public String toString() {
        return "UserInfo{" +
            "token='" + token + '\'' +
            ", is_reg=" + is_reg +
            '}';
    }
}
