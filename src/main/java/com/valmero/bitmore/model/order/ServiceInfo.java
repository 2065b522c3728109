package com.valmero.bitmore.model.order;

/**
 * Details of one parking bay from "app/services/details". deploy 0 means the bay can be used.
 */
public class ServiceInfo {

    private String name;
    private String serial_number; // 机器码
    private int deploy; // 部署状态（0 可用）
    private String products_detail; // 流程说明
    private String carton; // 主要说明
    private String img; // 图片地址

    public String getName() {
        return name;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public int getDeploy() {
        return deploy;
    }

    public String getProducts_detail() {
        return products_detail;
    }

    public String getCarton() {
        return carton;
    }

    public String getImg() {
        return img;
    }
}
