/*
 * Application subclass that sets up process-wide state once at startup. MultiDex is installed
 * during attachBaseContext. onCreate then stores the app in the static instance field, initialises
 * the HTTP manager and Fresco, applies a VM policy, and creates a LocationHelper and a Vibrator
 * that it exposes as public fields.
 */
package com.valmero.bitmore;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.StrictMode;
import android.os.Vibrator;
import android.support.multidex.MultiDex;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.valmero.bitmore.location.LocationHelper;
import com.valmero.bitmore.utils.http.HttpManager;

public class MyApp extends Application {
    private static final String TAG = "MyApp";

    public LocationHelper locationHelper;
    public Vibrator vibrator;
    public static MyApp instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext rather than onCreate so that secondary dex files are loaded
        // before any of their classes are touched.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        HttpManager.getInstance(this);
        Fresco.initialize(this);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        locationHelper = new LocationHelper(getApplicationContext());

        vibrator = (Vibrator) getApplicationContext().getSystemService(
                Service.VIBRATOR_SERVICE);
    }
}
