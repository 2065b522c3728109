/*
 * Holds a brand, series and model as one mutable value: the constructor sets all three at once,
 * and each setter replaces one of them without touching the other two.
 */
package com.valmero.bitmore.model.event;

import com.valmero.bitmore.model.CarBrand;
import com.valmero.bitmore.model.CarModel;
import com.valmero.bitmore.model.CarSeries;

/**
 * The car brand, series and model the user picked. Any of them may be null.
 */
public class CarChoice {
    private CarBrand brand;
    private CarSeries series;
    private CarModel model;

    /**
     * Stores the three references as given; nothing checks that the series belongs to the brand or
     * that the model belongs to the series.
     */
    public CarChoice(CarBrand brand, CarSeries series, CarModel model) {
        this.brand = brand;
        this.series = series;
        this.model = model;
    }

    public CarBrand getBrand() {
        return brand;
    }

    public void setBrand(CarBrand brand) {
        this.brand = brand;
    }

    public CarSeries getSeries() {
        return series;
    }

    public void setSeries(CarSeries series) {
        this.series = series;
    }

    public CarModel getModel() {
        return model;
    }

    public void setModel(CarModel model) {
        this.model = model;
    }
}
