package com.valmero.bitmore.model;

import java.io.Serializable;

/**
 * One car model ("app/autos/models", "app/autos/modelsV2") or car size ("app/autos/sizes").
 * A size comes with sizeName, which the size list copies into modelName to show it.
 */
public class CarModel implements Serializable {

    private int id;
    private String modelName;
    private String sizeName;

    public int getId() {
        return id;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getSizeName() {
        return sizeName;
    }

    @Override public String toString() {
        return "CarModel{" +
            "id=" + id +
            ", modelName='" + modelName + '\'' +
            ", sizeName='" + sizeName + '\'' +
            '}';
    }
}
