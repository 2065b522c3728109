package com.valmero.bitmore.utils.toast;

import android.app.Activity;
import android.content.Context;

/**
 * First call shows a prompt; a second call inside the window finishes the Activity.
 */
public class DoubleBackExit extends ThrottledToast {

    /**
     * Keeps the Context from the first getInstance call; later contexts are ignored until the
     * instance is cleared.
     */
    private static DoubleBackExit instance;

    private DoubleBackExit(Context context) {
        super(context);
    }

    public static synchronized DoubleBackExit getInstance(Context context) {
        if (instance == null) {
            instance = new DoubleBackExit(context);
        }
        return instance;
    }

    @Override
    protected void onRepeatTap() {
        ((Activity) context).finish();
        // Dropping the singleton lets the next screen get a fresh instance with its own Context
        // and timer.
        clearInstance();
    }

    @Override
    public void show2(int duration, String msg) {
        // Null or empty text falls back to the default prompt.
        if (msg == null || msg.equals("")) {
            msg = "再按一次退出";
        }
        super.show2(duration, msg);
    }

    private static void clearInstance() {
        instance = null;
    }
}
