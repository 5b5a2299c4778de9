/*
 * Turns seconds into milliseconds for DateFormatter; for example 60 becomes 60000.
 */
package com.zenvono.pay.util;

public class StringUtil {

    /** Formats a unix time in seconds as "yyyy-MM-dd HH:mm:ss". */
    public static String formatTime(long seconds) {
        return DateFormatter.format(seconds * 1000);
    }
}
