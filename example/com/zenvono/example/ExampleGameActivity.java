/*
 * Stands in for a game that hosts the payment SDK. onCreate initialises the SDK with this activity
 * as both the context and the listener, so every SDK result comes back through the callback
 * overrides at the bottom. Each callback is turned into one "name: argument" line, added to the
 * callbacks list and printed. A driver calls login, enterGame, pay and logout, then polls last()
 * to see whether the expected callback has arrived.
 */
package com.zenvono.example;

import android.app.Activity;
import android.os.Bundle;

import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game: the host's part and no more. It initialises the SDK, implements its listener
 * (printing and keeping each callback) and offers the calls a game makes.
 */
public class ExampleGameActivity extends Activity implements ZenvoNoSDKListener {

    /** Every callback received, as "name: argument", oldest first. */
    public final List<String> callbacks = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK must be initialised here, before any of the calls below; this activity is passed
        // twice, as the host activity and as the ZenvoNoSDKListener.
        ZenvoNoPaySDK.getInstance().init(this, this);
    }

    public void login() {
        ZenvoNoPaySDK.getInstance().syvotorLogin(this, 0);
    }

    public void pay(String orderId, String goodsName, String amount) {
        // The order's third value is the goods name plus " x1", so pay("cp-1", "60钻石", "6.00")
        // builds OrderInfo("cp-1", "60钻石", "60钻石 x1", "6.00").
        ZenvoNoPaySDK.getInstance().syvoTorPay(this,
                new OrderInfo(orderId, goodsName, goodsName + " x1", amount),
                "http://game.example/notify");
    }

    public void enterGame(String roleId, String roleName, int level, String zoneId, String zoneName) {
        ZenvoNoPaySDK.getInstance().setRoleData(this, roleId, roleName, level, zoneId, zoneName);
    }

    public void logout() {
        ZenvoNoPaySDK.getInstance().syvotorLogout(this);
    }

    /** The newest callback whose name starts with the given text, or null. */
    public String last(String name) {
        // Scans from the end so the newest match wins. The colon is appended to the prefix, so
        // last("onPay") does not match "onPayBegin: cp-1" and last("onPayBegin") does.
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (callbacks.get(i).startsWith(name + ":")) {
                return callbacks.get(i);
            }
        }
        return null;
    }

    private void received(String name, String argument) {
        // Callbacks without an argument are recorded with an empty argument, for example
        // "onLogout: " with a trailing space.
        callbacks.add(name + ": " + argument);
        System.out.println("[game] " + name + ": " + argument);
    }

    @Override public void onInitSuccess(String data) { received("onInitSuccess", data); }
    @Override public void onInitFailure(String msg) { received("onInitFailure", msg); }
    /**
     * Token and sign are joined with one space into the single recorded argument.
     */
    @Override public void onLoginSuccess(String token, String sign) { received("onLoginSuccess", token + " " + sign); }
    @Override public void onLoginFailure(String msg) { received("onLoginFailure", msg); }
    @Override public void onLoginCancel() { received("onLoginCancel", ""); }
    @Override public void onChangeUser() { received("onChangeUser", ""); }
    @Override public void onLogout() { received("onLogout", ""); }
    @Override public void onPreventWallowQuery(String msg) { received("onPreventWallowQuery", msg); }
    @Override public void onRealNameRegister(String msg) { received("onRealNameRegister", msg); }
    @Override public void onPaySuccess(String orderId) { received("onPaySuccess", orderId); }
    @Override public void onPayFailure(String orderId) { received("onPayFailure", orderId); }
    @Override public void onPayCancel() { received("onPayCancel", ""); }
    @Override public void onPayBegin(String orderId) { received("onPayBegin", orderId); }
    @Override public void onPayUnderway(String orderId) { received("onPayUnderway", orderId); }
    @Override public void onSendUserInfo(String msg) { received("onSendUserInfo", msg); }
    @Override public void onReload() { received("onReload", ""); }
}
