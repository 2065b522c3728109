package com.valmero.bitmore.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;

/**
 * Wraps the Baidu location client: screens register a listener, then start a location request,
 * and get one result per start on the main thread.
 */
public class LocationHelper {

    private final LocationClient client;

    public LocationHelper(Context context) {
        client = new LocationClient(context.getApplicationContext());
    }

    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unregisterLocationListener(listener);
    }

    /** Asks for the device's location; each call brings one result to the listeners. */
    public void startLocation() {
        client.start();
    }

    public void stopLocation() {
        client.stop();
    }
}
