/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), which no
 * registry here serves. A plain stand-in that hands on to Android: each start() asks Android's
 * LocationManager (GPS and network providers) for one fix and hands it to the registered listeners
 * on the main thread, as a BDLocation.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Locates the device once per {@link #start()}.
 */
public final class LocationClient {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private boolean waitingForFix;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (waitingForFix) {
                removeUpdates();
                deliver(new BDLocation(location));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reports the newest fix Android already has; without one, waits for the first fix of an
     * enabled provider. With no provider enabled (or none allowed) it reports failure (62).
     */
    public void start() {
        removeUpdates();
        Location newest = null;
        boolean anyEnabled = false;
        for (String provider : PROVIDERS) {
            try {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
                anyEnabled |= locationManager.isProviderEnabled(provider);
            } catch (RuntimeException e) {
                // No such provider on this device, or no location permission.
            }
        }
        if (newest != null) {
            deliver(new BDLocation(newest));
            return;
        }
        boolean requested = false;
        if (anyEnabled) {
            waitingForFix = true;
            for (String provider : PROVIDERS) {
                try {
                    if (locationManager.isProviderEnabled(provider)) {
                        locationManager.requestLocationUpdates(provider, 1000L, 0f, updates,
                                Looper.getMainLooper());
                        requested = true;
                    }
                } catch (RuntimeException e) {
                    // As above: this provider can't be used.
                }
            }
        }
        if (!requested) {
            removeUpdates();
            deliver(new BDLocation(BDLocation.NO_PROVIDER));
        }
    }

    /** Stops waiting for a fix; a result not yet handed on is dropped. */
    public void stop() {
        removeUpdates();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void removeUpdates() {
        waitingForFix = false;
        try {
            locationManager.removeUpdates(updates);
        } catch (RuntimeException e) {
            // Nothing was requested.
        }
    }

    private void deliver(final BDLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDAbstractLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
