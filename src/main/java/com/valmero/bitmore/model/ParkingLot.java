package com.valmero.bitmore.model;

import java.io.Serializable;

/**
 * A parking lot ("app/home/nearest", "app/home/details", "app/home/parkingdetails").
 * distance is in km, as the server sends it; is_open 0 means full and -1 closed at this hour.
 */
public class ParkingLot implements Serializable {

    private int id;
    private String name;
    private String distance; // 距离（km）
    private int is_open; // 开放状态（0 车位已满，-1 此时段不开放）
    private String latitude;
    private String longitude;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDistance() {
        return distance;
    }

    public int isIs_open() {
        return is_open;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
