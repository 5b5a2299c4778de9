/*
 * Static switch over android.util.Log; every method checks the one flag, so nothing is logged
 * until setEnabled(true).
 */
package com.zenvono.core.util;

import android.util.Log;

/**
 * SDK log, written to android.util.Log only while enabled.
 */
public class Logger {

    /**
     * Static and shared by the whole process; it starts disabled.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static boolean isDebug() {
        return enabled;
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, Throwable throwable) {
        if (enabled) {
            // The stack trace is formatted only when logging is enabled, so nothing is built while
            // disabled.
            Log.e(tag, Log.getStackTraceString(throwable));
        }
    }
}
