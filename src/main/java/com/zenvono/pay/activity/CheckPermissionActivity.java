/*
 * Asks the system for the permissions named in the "permissions" extra. Once the user has
 * answered, it initialises DeviceInfo and ServiceConfig with this activity and closes.
 */
package com.zenvono.pay.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.zenvono.core.util.DeviceInfo;
import com.zenvono.core.util.Logger;
import com.zenvono.pay.ServiceConfig;

public class CheckPermissionActivity extends Activity {
    String[] permissions;

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra("permissions");
        requestPermissions(permissions, 100);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 100 matches the one used in onCreate. The init runs whatever the grant
        // results are, and any exception it throws is only printed, so the activity still
        // finishes.
        switch (requestCode) {
            case 100:
                Logger.debug(CheckPermissionActivity.class.getSimpleName(), "permissions:" + permissions);
                Logger.debug(CheckPermissionActivity.class.getSimpleName(), "resulst:" + grantResults);
                try {
                    DeviceInfo.init(this);
                    ServiceConfig.init(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
