/*
 * Static helpers that start SDK activities from a given Activity. The two web pages share openWeb,
 * which passes a URL from ServiceConfig and a localized title to FullScreenWebActivity as the url
 * and title extras; the bind page uses the same title extra. The gift and message screens start
 * without extras.
 */
package com.zenvono.pay.util;

import android.app.Activity;
import android.content.Intent;

import com.zenvono.pay.ServiceConfig;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.activity.BoundPhoneActivity;
import com.zenvono.pay.activity.FullScreenWebActivity;
import com.zenvono.pay.activity.GameGiftBagActivity;
import com.zenvono.pay.activity.MessageActivity;

/** Opens the SDK's screens that several places link to. */
public class ActivityNavigator {

    /** The customer service web page. */
    public static void openCustomerService(Activity activity) {
        openWeb(activity, ServiceConfig.getServiceUrl(), ZenvoNoPaySDK.getString("af_custom_service"));
    }

    /** The user agreement web page. */
    public static void openProtocol(Activity activity) {
        openWeb(activity, ServiceConfig.getProtocolUrl(), ZenvoNoPaySDK.getString("user_agreement_title"));
    }

    /** The phone binding screen. */
    public static void openBindPage(Activity activity) {
        Intent intent = new Intent(activity, BoundPhoneActivity.class);
        intent.putExtra("title", ZenvoNoPaySDK.getString("bind_phone"));
        activity.startActivity(intent);
    }

    public static void openGift(Activity activity) {
        activity.startActivity(new Intent(activity, GameGiftBagActivity.class));
    }

    public static void openMessage(Activity activity) {
        activity.startActivity(new Intent(activity, MessageActivity.class));
    }

    /**
     * No intent flags are added, so the web screen opens in the caller's task on top of it.
     */
    private static void openWeb(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, FullScreenWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }
}
