/*
 * Holds a latitude and longitude pair and, when constructed, writes both through PrefsHelper so
 * the static getters can read the last stored pair back without an instance. The setters change
 * only the fields, not the stored values.
 */
package com.valmero.bitmore.model.event;

import com.valmero.bitmore.utils.json.PrefsHelper;

public class LocationCache {

  private String latitude;
  private String longitude;

  public LocationCache(String latitude, String longitude) {
    this.latitude  = latitude;
    this.longitude = longitude;
    PrefsHelper.getInstance()
        .put("latitude", latitude)
        .commit();
    // Stored under the key spelled lontitude; getCachedLongitude reads that same spelling, so the
    // two must change together.
    PrefsHelper.getInstance()
        .put("lontitude", longitude)
        .commit();
  }

  public String getLatitude() {
    return latitude;
  }

  public void setLatitude(String latitude) {
    this.latitude = latitude;
  }

  public String getLongitude() {
    return longitude;
  }

  /**
   * Gives an empty string when nothing has been stored under the key.
   */
  public static String getCachedLatitude() {
    return PrefsHelper.getInstance().getString("latitude","");
  }

  public static String getCachedLongitude() {
    return PrefsHelper.getInstance().getString("lontitude", "");
  }

  public void setLongitude(String longitude) {
    this.longitude = longitude;
  }
}
