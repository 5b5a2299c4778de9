/*
 * Holds the SDK's server-side configuration in static fields, filled by one asynchronous init
 * request. Getters fall back to DefaultConfig values while a field is still unset, so they give
 * defaults before the response arrives or when it fails. init sends the app version, device info
 * and installed-app list through ApiEndpoints.initialize with error toasts turned off. A response
 * with code 1 is parsed into the fields and can trigger the update dialog. getTimeout and
 * getNegativeInterval derive a symmetric millisecond range from the server interval.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.zenvono.core.http.RequestBuilder;
import com.zenvono.core.http.ResponseCallback;
import com.zenvono.core.util.AppUtils;
import com.zenvono.core.util.DeviceHelper;
import com.zenvono.core.util.Logger;
import com.zenvono.pay.util.RequestParams;
import com.zenvono.pay.util.StringUtil;
import com.zenvono.pay.network.ApiClient;
import com.zenvono.pay.network.ApiEndpoints;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk配置类
 */
public class SDKConfig {
    /**
     * Stays 5 until a successful init replaces it with allow_sub_num.
     */
    private static int allowSubNum = 5;
    private static String servicePhone;
    private static String serviceQq;
    private static String servicePage;
    private static String shareUrl;
    private static String afDownloadUrl;
    /**
     * Milliseconds from service.interval; while it is 0, before init, getTimeout and
     * getNegativeInterval use their 2000 ms floor.
     */
    private static int interval;
    private static JSONObject bindPhoneConfig;
    private static JSONObject realNameConfig;
    private static String qqLoginUrl;
    private static String weiboLoginUrl;
    private static String protocolUrl;

    /**
     * 配置初始化
     */
    public static void init(Activity activity) {

        RequestBuilder builder = RequestBuilder.create(ApiClient.signer);
        RequestBuilder params = builder
                .add("app_version", DeviceHelper.appVersion)
                .add("device_info", AppUtils.getDeviceInfo(activity))
                .add("device_apps", AppUtils.getInstalledApps(activity))
                .build();

        ApiClient.ErrorToastOptions errorToastOptions = new ApiClient.ErrorToastOptions();
        // Failures of this request show no error toast; onFailure only logs.
        errorToastOptions.setEnabled(false);

        ApiEndpoints.initialize(params, errorToastOptions, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                Logger.d("SDKConfig", "init ---start");
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {

                Logger.d("SDKConfig", "init ---fail");
            }

            @Override
            public void onSuccess(String text) {
                Logger.d("SDKConfig", "init ---success");
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    int code = jsonObject.getInt("code");
                    // data is read as a string and parsed again below; a missing code or data key
                    // throws here and lands in the catch.
                    String data = jsonObject.getString("data");
                    if (code == 1) {
                        Logger.d("SDKConfig", "设备信息上传成功:" + data);
                        JSONObject json = new JSONObject(data);
                        // Fields are assigned one at a time, so a missing required key throws
                        // partway through: fields before it hold new values and later ones keep
                        // their old values or null.
                        allowSubNum = json.getInt("allow_sub_num");
                        bindPhoneConfig = json.getJSONObject("bind_phone");
                        realNameConfig = json.getJSONObject("real_name");
                        JSONObject serviceObject = json.getJSONObject("service");
                        serviceQq = serviceObject.getString("qq");
                        servicePage = serviceObject.getString("page");
                        servicePhone = serviceObject.getString("phone");
                        shareUrl = serviceObject.getString("share");
                        interval = serviceObject.getInt("interval");
                        // af_download is the only optional key in service; every other getString
                        // or getInt throws when its key is absent.
                        if (serviceObject.has("af_download")) {
                            afDownloadUrl = serviceObject.getString("af_download");
                        }
                        JSONObject oauthObject = json.getJSONObject("oauth_login");
                        qqLoginUrl = oauthObject.getJSONObject("qq").getString("url");
                        weiboLoginUrl = oauthObject.getJSONObject("weibo").getString("url");
                        protocolUrl = json.getJSONObject("protocol").getString("url");
                        // getJSONObject("update") throws when the key is missing, so such a
                        // response reaches the catch only after all other fields have been set.
                        if (!StringUtil.isEmpty(json.getJSONObject("update").toString())) {
                            ZenvoNoPaySDK.getInstance().showUpdateDialog(json.getJSONObject("update"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.d("SDKConfig", "json解析失败");
                }
            }
        });
    }

    public static String getServiceUrl() {
        // Both null, before init, and empty strings fall back to the default.
        if (TextUtils.isEmpty(servicePage)) {
            return DefaultConfig.defaultServiceUrl;
        } else {
            return servicePage;
        }
    }

    public static String getServicePhone() {
        if (TextUtils.isEmpty(servicePhone)) {
            return DefaultConfig.defaultServicePhone;
        } else {
            return servicePhone;
        }
    }

    public static JSONObject getRealNameConfig() throws JSONException {
        if (realNameConfig != null && realNameConfig instanceof JSONObject) {
            return realNameConfig;
        } else {
            // A new object is parsed from the default string on every call, so changes a caller
            // makes to it do not carry over; the server object is returned as the same shared
            // instance.
            return new JSONObject(DefaultConfig.defaultRealNameConfig);
        }
    }

    public static JSONObject getBindPhoneConfig() throws JSONException {
        if (bindPhoneConfig != null && bindPhoneConfig instanceof JSONObject) {
            return bindPhoneConfig;
        } else {
            return new JSONObject(DefaultConfig.defaultBindPhoneConfig);
        }
    }

    public static String getQqLoginUrl() {
        if (TextUtils.isEmpty(qqLoginUrl)) {
            // Only the default URL gets the common parameters appended; a server-provided URL is
            // returned unchanged.
            return appendCommonParams(DefaultConfig.defaultQqLoginUrl);
        } else {
            return qqLoginUrl;
        }
    }

    public static String getWeiboLoginUrl() {
        if (TextUtils.isEmpty(weiboLoginUrl)) {
            return appendCommonParams(DefaultConfig.defaultWeiboLoginUrl);
        } else {
            return weiboLoginUrl;
        }
    }

    private static String appendCommonParams(String url) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("appid", RequestParams.appId);
            params.put("rid", RequestParams.rid);
            params.put("device_id", DeviceHelper.deviceId);

            // Keys are sorted, giving appid, device_id, rid, so the default QQ URL becomes
            // "...qq?appid=A&device_id=D&rid=R"; the default URLs end in "?" for this.
            List<String> keys = new ArrayList<>(params.keySet());
            Collections.sort(keys);
            StringBuilder query = new StringBuilder();
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                String value = params.get(key);
                // A null value becomes an empty string, giving "key=" rather than failing in
                // URLEncoder.
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                String encodedValue = URLEncoder.encode(value, "utf-8");
                query.append(key).append("=").append(encodedValue).append("&");
            }
            // Drops the trailing "&"; the map always has three entries, so the builder is never
            // empty here.
            query.deleteCharAt(query.length() - 1);

            url = url + query;
        } catch (Exception e) {
            // On any exception url keeps its input value and is returned without parameters.
            e.printStackTrace();
        }

        return url;
    }

    public static String getProtocolUrl() {
        if (TextUtils.isEmpty(protocolUrl)) {
            return DefaultConfig.defaultAgreementUrl;
        } else {
            return protocolUrl;
        }
    }

    public static int getTimeout() {
        // Debug mode always gives 60000; otherwise interval is used only when above 2000, so
        // interval 5000 gives 5000 while 1500 or 0 gives 2000.
        int timeout = 2000;
        if (ZenvoNoPaySDK.isDebugMode()) {//测试模式时时间差限制为1分钟
            timeout = 60 * 1000;
        } else {
            if (interval > 2000) {
                timeout = interval;
            }
        }
        return timeout;
    }

    public static int getNegativeInterval() {
        // Negated mirror of getTimeout, giving the lower bound of the same range: interval 5000
        // gives -5000, and interval 0 gives -2000.
        int negativeInterval = -2000;
        if (ZenvoNoPaySDK.isDebugMode()) {//测试模式时时间差限制为1分钟
            negativeInterval = -60 * 1000;
        } else {
            if (interval > 2000) {
                negativeInterval = -interval;
            }
        }

        return negativeInterval;
    }

    /**
     * Fallback values read by the getters while the server-provided fields are unset.
     */
    static class DefaultConfig {
        static String defaultQq = "4000000000";
        static long defaultExpireSeconds = 259200;
        static String defaultServiceUrl = "http://m.paysdk.example/service.html";
        static String defaultAboutUrl = "http://m.paysdk.example/about.html";
        static String defaultHomeUrl = "http://m.paysdk.example/";
        static String defaultServicePhone = "4000000000";
        public static boolean defaultEnabled = true;
        /**
         * Evaluated when DefaultConfig is first loaded, which is the first access to any of its
         * fields, not when SDKConfig loads.
         */
        static String defaultGameName = ZenvoNoPaySDK.getString("af_game");
        static String defaultAgreementUrl = "https://m.paysdk-portal.example/agreement";
        private static String defaultBindPhoneConfig = "{\"need\":false,\"enforce\":false,\"interval\":2000}";
        private static String defaultRealNameConfig = "{\"need\":false,\"enforce\":false, \"pay_enforce\": false,\"pay_need\": false}";
        private static String defaultQqLoginUrl = "https://passtest.paysdk.example/oauth/login/qq?";
        private static String defaultWeiboLoginUrl = "https://passtest.paysdk.example/oauth/login/weibo?";
    }
}
