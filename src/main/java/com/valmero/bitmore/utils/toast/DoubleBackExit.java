package com.valmero.bitmore.utils.toast;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * First call shows a prompt; a second call inside the window finishes the Activity.
 */
public class DoubleBackExit extends ThrottledToast {

    /**
     * Serves one Activity at a time: a call from another Activity replaces it, with a fresh
     * timer. The Activity is held weakly, so a screen left without a second tap is not kept.
     */
    private static DoubleBackExit instance;

    private final WeakReference<Context> activity;

    private DoubleBackExit(Context context) {
        super(context.getApplicationContext());
        activity = new WeakReference<>(context);
    }

    public static synchronized DoubleBackExit getInstance(Context context) {
        if (instance == null || instance.activity.get() != context) {
            instance = new DoubleBackExit(context);
        }
        return instance;
    }

    @Override
    protected void onRepeatTap() {
        ((Activity) activity.get()).finish();
        // Dropping the singleton lets the next screen get a fresh instance with its own Context
        // and timer.
        clearInstance();
    }

    @Override
    public void show(int duration, String msg) {
        // Null or empty text falls back to the default prompt.
        if (msg == null || msg.equals("")) {
            msg = "再按一次退出";
        }
        super.show(duration, msg);
    }

    private static void clearInstance() {
        instance = null;
    }
}
