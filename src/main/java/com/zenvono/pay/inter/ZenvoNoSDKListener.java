/*
 * Lists the callbacks the game implements to learn about init, login, account changes,
 * anti-addiction, real-name checks and payment. onRealNameRegister receives a JSON string with
 * status (success, fail or cancel) and msg, as RealNameFormDialog sends it.
 */
package com.zenvono.pay.inter;

/**
 * The game's callbacks from the SDK.
 */
public interface ZenvoNoSDKListener {
    /** @param data init data as JSON (_appid, _rid, _device_id, device info) */
    void onInitSuccess(String data);

    void onInitFailure(String msg);

    void onLoginSuccess(String token, String sign);

    void onLoginFailure(String msg);

    void onLoginCancel();

    void onChangeUser();

    void onLogout();

    void onPreventWallowQuery(String msg);

    void onRealNameRegister(String msg);

    void onPaySuccess(String orderId);

    void onPayFailure(String orderId);

    void onPayCancel();

    void onPayBegin(String orderId);

    void onPayUnderway(String orderId);

    void onSendUserInfo(String msg);

    void onReload();
}
