package com.valmero.bitmore.utils.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates for display.
 */
public class DateUtils {

    /**
     * @param millis  milliseconds since the epoch
     * @param pattern a SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm:ss"
     */
    public static String formatTimestamp(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
