package com.valmero.bitmore.model;

/**
 * One advert or banner image from "v_shop/parking/adv". app_link, when set,
 * names the screen class a tap opens.
 */
public class AdBean {

    private String picture;
    private String app_link;

    public String getPicture() {
        return picture;
    }

    public String getApp_link() {
        return app_link;
    }
}
