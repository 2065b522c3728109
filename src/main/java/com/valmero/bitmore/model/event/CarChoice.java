package com.valmero.bitmore.model.event;

import com.valmero.bitmore.model.CarBrand;
import com.valmero.bitmore.model.CarModel;
import com.valmero.bitmore.model.CarSeries;

/**
 * The field names do not follow their types: item holds the CarBrand, status the CarSeries and
 * charge the CarModel. Any of them may be null.
 */
public class CarChoice {
    private CarBrand item;
    private CarSeries status;
    private CarModel charge;

    public CarChoice(CarBrand item, CarSeries status, CarModel charge) {
        this.item = item;
        this.status = status;
        this.charge = charge;
    }

    public CarBrand getItem() {
        return item;
    }

    public void setItem(CarBrand item) {
        this.item = item;
    }

    public CarSeries getStatus() {
        return status;
    }

    public void setStatus(CarSeries status) {
        this.status = status;
    }

    public CarModel getCharge() {
        return charge;
    }

    public void setCharge(CarModel charge) {
        this.charge = charge;
    }
}
