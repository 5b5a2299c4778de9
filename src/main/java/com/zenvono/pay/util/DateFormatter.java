/*
 * Formats millisecond timestamps with a new SimpleDateFormat on each call, so no instance of that
 * class is shared between threads.
 */
package com.zenvono.pay.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    /** Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the device's time zone. */
    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
