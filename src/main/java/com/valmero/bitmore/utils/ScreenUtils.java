package com.valmero.bitmore.utils;

import android.content.Context;

import com.valmero.bitmore.MyApp;

/**
 * Screen sizes in pixels.
 */
public class ScreenUtils {

    /**
     * @return the width of the screen in pixels
     */
    public static int getScreenWidth() {
        return MyApp.instance.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @return the pixels for the given density-independent pixels, rounded
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
