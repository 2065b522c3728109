/*
 * Read-only holder with no setters and only the default constructor, so seriesId stays 0 and
 * seriesName null unless the fields are filled directly; toString prints both and quotes the name.
 */
package com.valmero.bitmore.model;

import java.io.Serializable;

/**
 * One series of a car brand ("app/autos/series").
 */
public class CarSeries implements Serializable {

    private int seriesId;
    private String seriesName;

    public int getSeriesId() {
        return seriesId;
    }

    public String getSeriesName() {
        return seriesName;
    }

    @Override public String toString() {
        return "CarSeries{" +
            "seriesId=" + seriesId +
            ", seriesName='" + seriesName + '\'' +
            '}';
    }
}
