/*
 * Declares the six flows a dispatcher implements, each given the calling Activity. Only init
 * receives the game's ZenvoNoSDKListener, and pay gets its order as AFParams string pairs.
 */
package com.zenvono.pay.api;

import android.app.Activity;

import com.zenvono.pay.inter.ZenvoNoSDKListener;

/**
 * An optional channel dispatcher, loaded by name (com.zenvono.sdk.Dispatcher). When present it
 * takes over these flows from the SDK; none is shipped.
 */
public interface IDispatcher {
    void init(Activity activity, ZenvoNoSDKListener listener);

    void login(Activity activity);

    void logout(Activity activity);

    void changeAccount(Activity activity);

    void pay(Activity activity, AFParams params);

    /**
     * Role data arrives in the same argument order the game passes to the SDK's setRoleData.
     */
    void setRoleData(Activity activity, String roleId, String roleName, int roleLevel, String zoneId,
                     String zoneName);
}
