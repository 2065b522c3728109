package com.valmero.bitmore.model;

import java.io.Serializable;

/**
 * One car of the user ("app/autos/lists", "app/autos/userDefaults"). if_default 1 marks the
 * default car; road_haul is the mileage in km as the server sends it.
 */
public class CarInfo implements Serializable {

    private int id;
    private String plate_no; // 车牌号
    private String brand_name;
    private String model_name;
    private String sizes_name;
    private String road_haul; // 行驶里程
    private String icon;
    private int if_default; // 是否默认（1 是）

    public int getId() {
        return id;
    }

    public String getPlate_no() {
        return plate_no;
    }

    public void setPlate_no(String plate_no) {
        this.plate_no = plate_no;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getSizes_name() {
        return sizes_name;
    }

    public void setSizes_name(String sizes_name) {
        this.sizes_name = sizes_name;
    }

    public String getRoad_haul() {
        return road_haul;
    }

    public String getIcon() {
        return icon;
    }

    public int getIf_default() {
        return if_default;
    }
}
