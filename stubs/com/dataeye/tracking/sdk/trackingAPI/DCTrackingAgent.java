// Stand-in for the DataEye tracking SDK's DCTrackingAgent, which cannot be had: it only logs.
package com.dataeye.tracking.sdk.trackingAPI;

import android.app.Activity;
import android.util.Log;

public class DCTrackingAgent {
    private static final String TAG = "DCTrackingAgent";

    public static void initWithAppIdAndChannelId(Activity activity, String appId, String channelId) {
        Log.d(TAG, "init appId=" + appId + " channelId=" + channelId);
    }

    public static void resume(Activity activity) {
        Log.d(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void pause(Activity activity) {
        Log.d(TAG, "pause " + activity.getClass().getSimpleName());
    }
}
