package com.valmero.bitmore.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.valmero.bitmore.utils.json.PrefsHelper;

/**
 * Driving navigation in a map app to the current order's lot, whose coordinates the home screen
 * stores under "lat" and "lon" (GCJ-02, as the location service reports them).
 */
public class MapNavUtil {

    private static final String AMAP_PACKAGE = "com.autonavi.minimap";
    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";

    /**
     * Route planning in Amap (高德地图).
     */
    public static void openAmap(Activity activity) {
        Uri uri = Uri.parse("androidamap://route?sourceApplication=" + Uri.encode(activity.getPackageName())
                + "&dlat=" + getLatitude() + "&dlon=" + getLongitude() + "&dev=0&t=0");
        start(activity, uri, AMAP_PACKAGE, "请先安装高德地图");
    }

    /**
     * Route planning in Baidu Map (百度地图).
     */
    public static void openBaiduMap(Activity activity) {
        Uri uri = Uri.parse("baidumap://map/direction?destination=" + getLatitude() + "," + getLongitude()
                + "&coord_type=gcj02&mode=driving&src=" + Uri.encode(activity.getPackageName()));
        start(activity, uri, BAIDU_MAP_PACKAGE, "请先安装百度地图");
    }

    private static String getLatitude() {
        return PrefsHelper.getInstance().getString("lat", "");
    }

    private static String getLongitude() {
        return PrefsHelper.getInstance().getString("lon", "");
    }

    private static void start(Activity activity, Uri uri, String mapPackage, String notInstalled) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(mapPackage);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(notInstalled, ToastUtils.TYPE_ERROR);
        }
    }
}
