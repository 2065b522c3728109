/*
 * Stand-in for the Baidu location SDK's result (com.baidu.location.BDLocation), which no registry
 * here serves. A plain stand-in: it carries a fix of Android's LocationManager (GPS or network), or
 * the failure code when no fix can be had. The address, carrier and point-of-interest details that
 * Baidu's servers would add are not known here and stay empty.
 */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One location result.
 */
public class BDLocation {

    /** A fix from the GPS provider. */
    private static final int GPS_FIX = 61;
    /** Locating failed: no provider could be used (location off, no permission, no hardware). */
    static final int NO_PROVIDER = 62;
    /** A fix from the network provider. */
    private static final int NETWORK_FIX = 161;

    /** Indoor/outdoor state when it is not known. */
    private static final int INDOOR_STATE_UNKNOWN = -1;

    private final int locType;
    private final Location fix;

    /** A result carrying an Android fix. */
    BDLocation(Location fix) {
        this.fix = fix;
        this.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? GPS_FIX : NETWORK_FIX;
    }

    /** A failed result. */
    BDLocation(int locType) {
        this.fix = null;
        this.locType = locType;
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        switch (locType) {
            case GPS_FIX:
                return "GPS location successful";
            case NETWORK_FIX:
                return "Network location successful";
            default:
                return "No usable location source";
        }
    }

    /** Time of the fix, "yyyy-MM-dd HH:mm:ss"; the time of the failure for a failed result. */
    public String getTime() {
        long time = fix != null ? fix.getTime() : System.currentTimeMillis();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    public double getLatitude() {
        return fix != null ? fix.getLatitude() : 0;
    }

    public double getLongitude() {
        return fix != null ? fix.getLongitude() : 0;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return fix != null && fix.hasAccuracy() ? fix.getAccuracy() : 0;
    }

    /** Heading in degrees. */
    public float getDirection() {
        return fix != null && fix.hasBearing() ? fix.getBearing() : 0;
    }

    /** Speed in km/h. */
    public float getSpeed() {
        return fix != null && fix.hasSpeed() ? fix.getSpeed() * 3.6f : 0;
    }

    public boolean hasAltitude() {
        return fix != null && fix.hasAltitude();
    }

    /** Altitude in metres. */
    public double getAltitude() {
        return hasAltitude() ? fix.getAltitude() : 0;
    }

    /** Satellites used by a GPS fix, when the provider reports them. */
    public int getSatelliteNumber() {
        return fix != null && fix.getExtras() != null ? fix.getExtras().getInt("satellites", 0) : 0;
    }

    /** GPS signal quality; not reported by LocationManager, so 0 (unknown). */
    public int getGpsAccuracyStatus() {
        return 0;
    }

    /** Mobile carrier of a network fix; not reported by LocationManager, so 0 (unknown). */
    public int getOperators() {
        return 0;
    }

    public int getUserIndoorState() {
        return INDOOR_STATE_UNKNOWN;
    }

    public String getCountryCode() {
        return null;
    }

    public String getCountry() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }

    public String getLocationDescribe() {
        return null;
    }

    public List<Poi> getPoiList() {
        return new ArrayList<>();
    }
}
