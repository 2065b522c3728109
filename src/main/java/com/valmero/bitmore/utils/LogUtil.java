package com.valmero.bitmore.utils;

import android.util.Log;

/**
 * Logging for the app through android.util.Log; a null message is logged as "null".
 */
public class LogUtil {

    /** Debug-level message. */
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** Info-level message. */
    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /** Error-level message with the exception's stack trace. */
    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }
}
