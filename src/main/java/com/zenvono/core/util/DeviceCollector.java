/*
 * Gathers device data as JSON for the SDK's init data: the list of user-installed package names
 * and a small map of build and screen facts.
 */
package com.zenvono.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Installed apps and device facts for the SDK's init data.
 */
public class DeviceCollector {

    /** Package names of the apps the user installed (system apps left out). */
    public static JSONArray collectApps(Context context) {
        JSONArray apps = new JSONArray();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // Keeps packages without an FLAG_SYSTEM bit, and also any whose applicationInfo is
            // null, since nothing shows them to be system apps.
            if (info.applicationInfo == null
                    || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.put(info.packageName);
            }
        }
        return apps;
    }

    /** Brand, model, Android version and screen size. */
    public static JSONObject collectInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A HashMap, so the key order in the resulting JSON is not fixed.
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("sdk_int", Build.VERSION.SDK_INT);
        // Width and height in pixels of the current display metrics, for example "1080x1920".
        info.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
        return new JSONObject(info);
    }
}
