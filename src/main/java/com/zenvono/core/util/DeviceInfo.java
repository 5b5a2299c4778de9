/*
 * Holds device and app identifiers in static fields that stay empty until init(context) runs. init
 * reads the device id, the IMEI if permitted and the app's versionName, overwriting the previous
 * values on each call.
 */
package com.zenvono.core.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device and app facts sent with every request; filled by init.
 */
public class DeviceInfo {

    /**
     * These three are public and mutable; code reading them before init gets "".
     */
    public static String deviceId = "";
    public static String imei = "";
    public static String appVersion = "";
    public static final String sdkVersion = "1.0.0";

    /**
     * Reads the three values in turn; a failure in one leaves the others unaffected.
     */
    public static void init(Context context) {
        deviceId = readDeviceId(context);
        imei = readImei(context);
        try {
            appVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
    }

    /** ANDROID_ID, else a random UUID generated once and kept in the SDK's preferences. */
    private static String readDeviceId(Context context) {
        // ANDROID_ID is used whenever it is non-empty; only when it is null or empty does the
        // stored UUID come into play.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("zenvono_device", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        // The UUID is created only when none is stored, so it stays the same across runs until the
        // app's data is cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** The IMEI when READ_PHONE_STATE is granted and the system gives it, else "". */
    @SuppressWarnings("deprecation")
    private static String readImei(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        // Any exception here, such as a SecurityException from getDeviceId, gives "" instead of
        // failing init.
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = manager.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
