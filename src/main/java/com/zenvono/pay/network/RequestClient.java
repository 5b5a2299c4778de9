/*
 * Configures the shared network client: one RequestClient, created when the class loads, registers
 * a request handler per Constant.Action value. It also checks connectivity, logs every response
 * and turns errors into toasts. Each handler turns a relative path into a full URL with
 * ApiRequests.buildUrl, and fills in default params and options when either is null. The params
 * interceptor adds common fields such as app id, timestamp, device data and the user token, then
 * signs the request with an MD5 over the sorted, URL-encoded parameters.
 */
package com.zenvono.pay.network;

import android.text.TextUtils;

import com.zenvono.core.action.Action;
import com.zenvono.core.action.ActionHandler;
import com.zenvono.core.net.HttpCallback;
import com.zenvono.core.net.NetClient;
import com.zenvono.core.net.ParamsInterceptor;
import com.zenvono.core.net.Request;
import com.zenvono.core.net.RequestOptions;
import com.zenvono.core.net.RequestBuilder;
import com.zenvono.core.net.RequestParams;
import com.zenvono.core.net.UrlUtils;
import com.zenvono.core.util.DeviceInfo;
import com.zenvono.core.util.Logger;
import com.zenvono.pay.util.ToastUtils;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.Constant;
import com.zenvono.pay.model.UserInfo;
import com.zenvono.pay.util.GameInfo;
import com.zenvono.pay.util.MD5Utils;
import com.zenvono.pay.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestClient extends NetClient {

    /**
     * Used when a request arrives with null options. Because it is a ToastRequestOptions with
     * showError true, such requests show error toasts.
     */
    private static final RequestOptions defaultOptions = new ToastRequestOptions();

    public static final ParamsInterceptor requestInterceptor = new ParamsInterceptor() {
        @Override
        public void addCommonParams(RequestParams params) {

            if (!params.containsKey("app_id")) {
                params.put("_appid", GameInfo.productId);
            }
            params.put("_type", "json");
            // Milliseconds, as a string. When no key parameter is given, sign also uses this value
            // to derive the signing secret.
            params.put("_timestamp", System.currentTimeMillis() + "");
            params.put("_rid", GameInfo.channelId);
            params.put("_sign_type", "md5_16");
            params.put("_device_id", DeviceInfo.deviceId);
            params.put("_imei", DeviceInfo.imei);
            params.put("_os", "2");

            String token = null;
            UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
            if (userInfo != null) {
                token = ZenvoNoPaySDK.getInstance().getUserInfo().getToken();
            }
            // An explicit _token from the caller wins. Otherwise the cached user's token is added
            // only when it is non-empty.
            if (!params.containsKey("_token") && !TextUtils.isEmpty(token)) {
                params.put("_token", token);
            }
        }

        // Sorts and URL-encodes the parameters, then adds the "_sign" parameter
        @Override
        public void sign(RequestParams params) {
            String secret = "";

            // A caller's key parameter is the signing secret. It is removed here so it is never
            // sent and never sorted in; it is appended last instead.
            if (params.containsKey("key")) {
                secret = params.get("key").toString();
                params.remove("key");
            }

            ArrayList<String> keys = new ArrayList<String>(params.keySet());
            // Natural String order, so underscore-prefixed names sort before lowercase ones: keys
            // b, _os and a become _os, a, b.
            Collections.sort(keys);

            Map<String, Object> encodedParams = new LinkedHashMap<String, Object>();
            try {
                for (String key : keys) {
                    Object value = params.get(key);
                    // Null values are signed and sent as empty strings. Values are also trimmed,
                    // so " 5 " becomes 5.
                    if (value == null)
                        value = "";
                    encodedParams.put(UrlUtils.encode(key, "utf-8"),
                            UrlUtils.encode(String.valueOf(value).trim(), "utf-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // From here on, params hold the encoded keys and values, and the signature covers
            // those encoded forms.
            params.clear();
            params.putAll(encodedParams);

            StringBuilder signRaw = new StringBuilder();

            // For encoded entries a=1 and b=x in that order and secret s, the raw string is
            // a=1&b=x&key=s, which is then hashed.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                signRaw.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            signRaw.append("key").append("=");
            // Marks where the secret starts, so the debug log can print everything before it and
            // show *** in its place.
            int secretStart = signRaw.length();
            if (TextUtils.isEmpty(secret)) {
                // Without a key parameter, the secret is the MD5 of GameInfo.appKey followed by
                // the _timestamp value, so _timestamp must already be in params.
                signRaw.append(MD5Utils.md5(GameInfo.appKey + params.get("_timestamp").toString()));
            } else {
                signRaw.append(secret);
            }

            Logger.debug("NetCore", "签名串:" + signRaw.substring(0, secretStart).toLowerCase() + "***");
            // _sign is added only after hashing, so it is not part of its own input.
            params.put("_sign", MD5Utils.md5(signRaw.toString()).toLowerCase());
            Logger.debug("NetCore", "签名:" + params.get("_sign"));
        }
    };

    /**
     * A single params object, built once from the interceptor and shared by every request that
     * arrives with null params.
     */
    private static final RequestParams defaultParams = RequestBuilder.create(requestInterceptor).build();

    private static RequestClient instance = new RequestClient();

    private RequestClient() {
        // Reads the public fields of Constant.Action by reflection, and each value must be a
        // static String. An exception on any field ends the loop, so the fields after it get no
        // handler.
        Field[] fields = Constant.Action.class.getFields();
        try {
            for (Field field : fields) {
                final String action = (String) field.get(null);
                Action.register(new Action(action, new ActionHandler() {

                    @Override
                    public boolean accept(String url, RequestParams params, RequestOptions options) {
                        return true;
                    }

                    @Override
                    public Request createRequest(String url, RequestParams params, RequestOptions options,
                            HttpCallback<?> callback) {
                        // Relative paths are resolved against the base URL
                        if (!GameInfo.isFullUrl(url)) {
                            url = ApiRequests.buildUrl(url);
                        }
                        return new Request(url, params == null ? defaultParams
                                : params, callback, options == null ? defaultOptions : options);
                    }
                }));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        addResponseInterceptor(new ResponseLogger());
        addErrorListener(new ErrorToastHandler());
    }

    @Override
    protected boolean checkNetwork() {
        return CommonUtils.isNetworkAvailable(ZenvoNoPaySDK.getApplication());
    }

    private class ErrorToastHandler implements NetClient.ErrorListener {
        @Override
        public void onError(Request request, int errorCode, String description) {
            // Only ToastRequestOptions with showError set produce a toast; other RequestOptions
            // never do. Any code not handled here shows as "<code>:" plus the server message, for
            // example "500:...".
            if (request.options instanceof ToastRequestOptions
                    && ((ToastRequestOptions) request.options).getShowError()) {
                if (errorCode == -1) {

                    ToastUtils.show(ZenvoNoPaySDK.getApplication(),
                            ZenvoNoPaySDK.getString("net_link_error"));
                } else if (errorCode == 0) {

                    ToastUtils.show(ZenvoNoPaySDK.getApplication(),
                            ZenvoNoPaySDK.getString("net_exception"));
                } else if (errorCode == 200) {
                    ToastUtils.show(ZenvoNoPaySDK.getApplication(),
                            ZenvoNoPaySDK.getString("get_data_failure"));
                } else {
                    ToastUtils.show(ZenvoNoPaySDK.getApplication(), errorCode + ":"
                            + ZenvoNoPaySDK.getString("server_exception"));
                }
            }
        }

    }

    /**
     * Package-private, so only classes in this package, such as ApiRequests, send through the
     * client.
     */
    static RequestClient getInstance() {
        return instance;
    }

    private class ResponseLogger implements NetClient.ResponseInterceptor {

        @Override
        public String onResponse(Request request, String response) {
            Logger.debug("NetCore", "Request url: " + request.url + " Request result: " + response);
            return response;
        }

    }

    public static class ToastRequestOptions extends RequestOptions {

        /**
         * Defaults to true, so error toasts stay on unless a caller turns them off. setShowError
         * returns this for chaining.
         */
        private boolean showError = true;

        public boolean getShowError() {
            return showError;
        }

        public ToastRequestOptions setShowError(boolean showError) {
            this.showError = showError;
            return this;
        }

    }
}
