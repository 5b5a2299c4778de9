/*
 * Extends NetCore with the project's request signing, default request arguments, response logging
 * and error toasts. The static signer first adds common fields (app id, timestamp, rid, device
 * ids, OS flag and the login token when present). Its sign method then URL-encodes every entry in
 * sorted key order and stores an MD5 digest of "k=v&...&key=secret" as _sign. The private
 * constructor registers one Action per public field of Constant.Action. Each Action's handler maps
 * the action to a URL and substitutes defaultParams or defaultOptions for null arguments. Errors
 * reach ErrorToastHandler, which shows a toast only when the request carries an enabled
 * ErrorToastOptions.
 */
package com.zenvono.pay.network;

import android.text.TextUtils;

import com.zenvono.core.action.Action;
import com.zenvono.core.action.ActionHandler;
import com.zenvono.core.http.NetCore;
import com.zenvono.core.http.Request;
import com.zenvono.core.http.RequestBuilder;
import com.zenvono.core.http.RequestOptions;
import com.zenvono.core.http.RequestSigner;
import com.zenvono.core.http.ResponseCallback;
import com.zenvono.core.http.UrlEncoder;
import com.zenvono.core.util.DeviceHelper;
import com.zenvono.core.util.Logger;
import com.zenvono.core.util.Md5Util;
import com.zenvono.core.util.ToastUtil;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.Constant;
import com.zenvono.pay.model.UserInfo;
import com.zenvono.pay.util.PermissionUtil;
import com.zenvono.pay.util.RequestParams;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApiClient extends NetCore {

    public static final RequestSigner signer = new RequestSigner() {

        @Override
        public void addCommonParams(RequestBuilder params) {
            // A caller-supplied app_id entry stops the default _appid from being added.
            if (!params.containsKey("app_id")) {
                params.put("_appid", RequestParams.appId);
            }
            params.put("_type", "json");
            // The timestamp is in milliseconds and stored as a string, so two signings of the same
            // params give different _sign values.
            params.put("_timestamp", System.currentTimeMillis() + "");
            params.put("_rid", RequestParams.rid);
            params.put("_sign_type", "md5");
            params.put("_device_id", DeviceHelper.deviceId);
            params.put("_imei", DeviceHelper.imei);
            params.put("_os", "2");

            // The token is added only when a user is logged in, the token is non-empty and the
            // caller has not already set _token.
            String token = null;
            //如果用户还未登录，这里会判null
            UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
            if(userInfo!=null){
                token = ZenvoNoPaySDK.getInstance().getUserInfo().getToken();
            }
            if (!params.containsKey("_token") && !TextUtils.isEmpty(token)) {
                params.put("_token", token);
            }

        }

        @Override
        public void sign(RequestBuilder params) {
            // A per-request "key" entry replaces RequestParams.signKey as the signing secret. It
            // is removed first, so it is neither sent nor part of the signed pairs.
            String key = "";
            if (params.containsKey("key")) {
                key = params.get("key").toString();
                params.remove("key");
            }

            ArrayList<String> paramsKeyList = new ArrayList<>(params.keySet());
            // Natural String order makes the signed string independent of insertion order; for
            // example, the keys _rid, _appid and b sort as _appid, _rid, b.
            Collections.sort(paramsKeyList);
            Map<String, String> tempMap = new LinkedHashMap<>();
            try {
                for (String paramKey : paramsKeyList) {
                    Object paramsValue = params.get(paramKey);
                    // A null value is signed and sent as an empty string instead of failing.
                    if (null == paramsValue) paramsValue = "";
                    // Keys and values are UTF-8 URL-encoded before signing, and the LinkedHashMap
                    // keeps them in sorted order.
                    tempMap.put(UrlEncoder.encode(paramKey, "utf-8"), UrlEncoder.encode(String.valueOf(paramsValue), "utf-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // After this, params holds only the encoded entries, so the values sent are the same
            // ones that were signed.
            params.clear();
            params.putAll(tempMap);

            // With entries a=1 and b=2 iterated in that order and secret K, the string is
            // "a=1&b=2&key=K", and its lowercased MD5 digest becomes _sign.
            StringBuilder tempParams = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                tempParams.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            tempParams.append("key").append("=");
            if (TextUtils.isEmpty(key)) {
                tempParams.append(RequestParams.signKey);
            } else {
                tempParams.append(key);
            }

            // _sign is put only after the digest is computed, so it never feeds into its own
            // value.
            params.put("_sign", Md5Util.md5(tempParams.toString()).toLowerCase());
            Logger.debug("NetCore", "签名:" + params.get("_sign"));

        }
    };

    /**
     * Used when a request passes null options, so error toasts are on by default.
     */
    private static final RequestOptions defaultOptions = new ErrorToastOptions();

    /**
     * One shared builder, used for every request that passes null params.
     */
    private static final RequestBuilder defaultParams = RequestBuilder.create(signer).build();

    /**
     * Static initializers run in textual order, so signer and defaultParams already exist when
     * this constructor runs.
     */
    private static ApiClient instance = new ApiClient();


    @Override
    protected boolean checkPermission() {
        return PermissionUtil.hasPermission(ZenvoNoPaySDK.getApplication());
    }


    private ApiClient() {
        // getFields returns only public fields. Each field must be a static String, because
        // field.get(null) reads a static value and the result is cast. The catch sits outside the
        // loop, so one failing field stops registration of the fields after it.
        Field[] fields = Constant.Action.class.getFields();
        try {
            for (Field field: fields) {
                String action = (String) field.get(null);
                Action.register(new Action(action, new ActionHandler() {
                    @Override
                    public boolean accept(String action, RequestBuilder params, RequestOptions options) {
                        // Every registered action accepts every request.
                        return true;
                    }

                    @Override
                    public Request createRequest(String action, RequestBuilder paramsTemp, RequestOptions optionsTemp, ResponseCallback<?> callback) {
                        // An action that is already an http URL is used as-is. Otherwise it is
                        // treated as a path and passed to ApiEndpoints.buildUrl, which is called
                        // per request, so a debug-mode change takes effect on the next call.
                        String url = RequestParams.isHttpUrl(action) ? action : ApiEndpoints.buildUrl(action);
                        RequestBuilder params = (paramsTemp == null ? defaultParams : paramsTemp);
                        RequestOptions options = (optionsTemp == null ? defaultOptions : optionsTemp);
                        return new Request(url, params, callback, options);
                    }

                }));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Each response is logged before the caller sees it, and each error goes to the toast
        // handler.
        addResponseInterceptor(new ResponseLogger());
        addErrorHandler(new ErrorToastHandler());

    }

    /**
     * Package-private, so only classes in this package, such as ApiEndpoints, reach the singleton.
     */
    static ApiClient getInstance() {
        return instance;
    }

    /**
     * Only requests whose options are an instance of this class, with enabled true, get error
     * toasts. setEnabled returns this for chaining.
     */
    public static class ErrorToastOptions extends RequestOptions {

        private boolean enabled = true;

        public boolean isEnabled() {
            return enabled;
        }

        public ErrorToastOptions setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
    }

    private class ResponseLogger implements NetCore.ResponseInterceptor {
        @Override
        public String intercept(Request request, String response) {
            // Returns the response unchanged; it only logs.
            Logger.debug("NetCore", "Request url: " + request.url + " Request result: " + response);
            return response;
        }
    }

    private class ErrorToastHandler implements NetCore.ErrorHandler {
        @Override
        public void onError(Request request, int errorCode, String errorDescription) {
            RequestOptions options = request.options;
            // Plain RequestOptions, or ErrorToastOptions with enabled set to false, suppress the
            // toast entirely.
            if (!(options instanceof ErrorToastOptions) || !((ErrorToastOptions) options).isEnabled()) {
                return;
            }
            // The codes -1, 0 and 200 each map to a fixed message. Any other code is prefixed to a
            // generic text, so 500 shows "500:" followed by the server_exception string.
            if (errorCode == -1) {
                ToastUtil.show(ZenvoNoPaySDK.getApplication(), ZenvoNoPaySDK.getString("net_link_error"));
            } else if (errorCode == 0) {
                ToastUtil.show(ZenvoNoPaySDK.getApplication(), ZenvoNoPaySDK.getString("net_exception"));
            } else if (errorCode == 200) {
                ToastUtil.show(ZenvoNoPaySDK.getApplication(), ZenvoNoPaySDK.getString("get_data_failure"));
            } else {
                ToastUtil.show(ZenvoNoPaySDK.getApplication(), errorCode + ":" + ZenvoNoPaySDK.getString("server_exception"));
            }
        }
    }


}
