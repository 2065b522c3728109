package com.valmero.bitmore.utils;

import android.content.pm.PackageManager;

import com.valmero.bitmore.MyApp;

/**
 * The installed version of the app.
 */
public class AppVersionUtil {

    /**
     * @return the installed versionCode, or 0 when the package cannot be read
     */
    public static int getVersionCode() {
        try {
            return MyApp.instance.getPackageManager()
                    .getPackageInfo(MyApp.instance.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
