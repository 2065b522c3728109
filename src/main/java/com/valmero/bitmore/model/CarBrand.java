package com.valmero.bitmore.model;

import java.io.Serializable;

/**
 * One car brand of a BrandList group ("app/autos/brands"); the icon is a path on the image host.
 */
public class CarBrand implements Serializable {

    private int brandId;
    private String brandName;
    private String icon;

    public int getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getIcon() {
        return icon;
    }
}
