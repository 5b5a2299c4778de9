/*
 * Holds the settings the payment SDK gets from its server in static fields: the pay configuration,
 * support page and phone, QQ and Weibo login URLs, protocol URL, home URL and an enabled flag.
 * init sends the app version, collected device info and app data through ApiRequests.initialize.
 * On a zero result code, the callback parses the response and overwrites the fields in a fixed
 * order. Until then, or while a string stays empty, each getter falls back to DefaultConfig. The
 * two default login URLs also get common query parameters appended. The fields are shared by every
 * caller, so getters return whatever the latest parse left.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.zenvono.core.net.RequestBuilder;
import com.zenvono.core.util.DeviceCollector;
import com.zenvono.core.util.DeviceInfo;
import com.zenvono.core.util.Logger;
import com.zenvono.pay.network.ApiRequests;
import com.zenvono.pay.network.RequestClient;
import com.zenvono.pay.network.ResponseCallback;
import com.zenvono.pay.util.GameInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceConfig {

    /**
     * 支付配置
     */
    private static JSONObject configJson;

    /**
     * 自定义客服网址
     */
    private static String serviceUrl;

    /**
     * 自定义客服电话
     */
    private static String servicePhone;

    /**
     * 协议地址
     */
    private static String protocolUrl;

    /**
     * Used exactly as the server sent it; common parameters are appended only to the default login
     * URLs.
     */
    private static String qqLoginUrl;

    private static String weiboLoginUrl;

    private static String homeUrl;

    private static int maxRetryCount = 5;


    /**
     * Stays false until a successful init reads sns.enabled from the response.
     */
    private static boolean enabled = false;


    public static String getHomeUrl() {
        // TextUtils.isEmpty is true for both null and "", so an unset or blank server value falls
        // back to the default.
        return TextUtils.isEmpty(homeUrl) ? DefaultConfig.defaultHomeUrl : homeUrl;
    }

    /**
     * 获取自定义客服网址
     */
    public static String getServiceUrl() {
        return TextUtils.isEmpty(serviceUrl) ? DefaultConfig.defaultServiceUrl : serviceUrl;
    }

    /**
     * 获取自定义客服电话
     */
    public static String getServicePhone() {
        return TextUtils.isEmpty(servicePhone) ? DefaultConfig.defaultServicePhone : servicePhone;
    }

    /**
     * Once set, the shared object itself is returned, so a caller's changes to it persist. Before
     * that, every call parses a new default object, which is why JSONException is declared.
     */
    public static JSONObject getPayConfig() throws JSONException {
        if (configJson == null || !(configJson instanceof JSONObject)) {
            return new JSONObject(DefaultConfig.defaultPayConfig);
        }
        return configJson;
    }

    public static String getQqLoginUrl() {
        // With no server value, the default URL gets sorted common parameters, giving for example
        // ...qq?appid=A&device_id=D&rid=R.
        return TextUtils.isEmpty(qqLoginUrl) ? appendCommonParams(DefaultConfig.defaultQqLoginUrl) : qqLoginUrl;
    }

    public static String getWeiboLoginUrl() {
        return TextUtils.isEmpty(weiboLoginUrl) ? appendCommonParams(DefaultConfig.defaultWeiboLoginUrl) : weiboLoginUrl;
    }

    // 按键名排序后拼接为URL查询参数
    private static String appendCommonParams(String url) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("appid", GameInfo.productId);
            params.put("rid", GameInfo.channelId);
            params.put("device_id", DeviceInfo.deviceId);
            // Sorting fixes the order as appid, device_id, rid no matter how the HashMap iterates
            // its keys.
            List<String> keys = new ArrayList<String>(params.keySet());
            Collections.sort(keys);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                String value = params.get(key);
                // Null or empty values become "", so URLEncoder.encode gets no null and the key is
                // still written, as in rid=.
                value = TextUtils.isEmpty(value) ? "" : value;
                builder.append(key).append("=").append(URLEncoder.encode(value, "utf-8")).append("&");
            }
            // Drops the trailing '&' from the loop; the map always has three keys, so the builder
            // is not empty here.
            builder.deleteCharAt(builder.length() - 1);
            // The parameters are joined straight onto url, which depends on both defaults ending
            // in '?'.
            return url + builder;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached after any exception in building or encoding, and returns the bare URL without
        // parameters.
        return url;
    }


    public static String getProtocolUrl() {
        return TextUtils.isEmpty(protocolUrl) ? DefaultConfig.defaultProtocolUrl : protocolUrl;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Fallback values for the getters above; several are looked up by name through
     * ZenvoNoPaySDK.getString when this nested class is first loaded.
     */
    static class DefaultConfig {
        static String hotline = "4000000000";

        /**
         * Three days in seconds: 3 * 24 * 3600 = 259200, the same interval written in
         * defaultUpdateConfig.
         */
        static long intervalSeconds = 3 * 24 * 3600;

        static String defaultServiceUrl = ZenvoNoPaySDK.getString("default_service_url");

        static String defaultServicePhone = ZenvoNoPaySDK.getString("default_service_phone");

        public static boolean enabledByDefault = true;

        private static String defaultUpdateConfig = "{\"need\":false,\"enforce\":false,\"interval\":259200}";

        private static String defaultPayConfig = "{\"need\":false,\"enforce\":false, \"pay_enforce\": false,\"pay_need\": false}";

        static String defaultProtocolUrl = ZenvoNoPaySDK.getString("default_protocol_url");

        static String aboutUrl = "http://m.gamesdk.example/about.html";

        static String defaultHomeUrl = "http://m.gamesdk.example/";

        static String defaultGameName = ZenvoNoPaySDK.getString("af_game");

        private static String defaultQqLoginUrl = "https://i.gamesdk.example/oauth/login/qq?";

        private static String defaultWeiboLoginUrl = "https://i.gamesdk.example/oauth/login/weibo?";
    }


    public static void init(Activity activity) {
        // Error toasts are switched off below, so a failed init shows nothing to the user; only
        // debug logs record it.
        RequestBuilder.ParamsBuilder builder = RequestBuilder.create(RequestClient.requestInterceptor);
        builder.put("app_version", DeviceInfo.appVersion);
        builder.put("device_info", DeviceCollector.collectInfo(activity));
        builder.put("device_apps", DeviceCollector.collectApps(activity));
        RequestClient.ToastRequestOptions options = new RequestClient.ToastRequestOptions().setShowError(false);
        ApiRequests.initialize(builder.build(), options, new ResponseCallback(activity) {
            @Override
            public void onStart() {
                Logger.debug("ServiceConfig", "init ---start");
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.debug("ServiceConfig", "init ---fail");
            }

            @Override
            public void onResult(int code, String data) {
                // A non-zero code leaves every field as it was.
                if (code != 0) {
                    Logger.debug("ServiceConfig", "init ---fail");
                    return;
                }
                try {
                    // A missing key ends parsing there: fields set before it keep their new values.
                    JSONObject json = new JSONObject(data);
                    configJson = json.getJSONObject("real_name");
                    JSONObject serviceObject = json.getJSONObject("service");
                    serviceUrl = serviceObject.getString("page");
                    servicePhone = serviceObject.getString("phone");
                    JSONObject oauthObject = json.getJSONObject("oauth_login");
                    qqLoginUrl = oauthObject.getJSONObject("qq").getString("url");
                    weiboLoginUrl = oauthObject.getJSONObject("weibo").getString("url");
                    protocolUrl = json.getJSONObject("protocol").getString("url");
                    JSONObject snsObject = json.getJSONObject("sns");
                    // enabled and homeUrl are parsed last, so they change only when every earlier
                    // key was present.
                    enabled = snsObject.getBoolean("enabled");
                    homeUrl = snsObject.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.debug("ServiceConfig", "json解析失败");
                }
            }
        });
    }

}
