package com.valmero.bitmore.utils;

import com.valmero.bitmore.MyApp;

/**
 * The installed version of the app.
 */
public class AppVersionUtil {

    /**
     * @return the installed versionCode, or 0 when the package cannot be read
     */
    public static int getVersionCode() {
        return ApkUpdater.getInstalledVersionCode(MyApp.instance);
    }
}
