/*
 * Maps each server operation to a relative request path and hands it, with the caller's params,
 * options and callback, to the shared RequestClient singleton. Every method is a one-line static
 * wrapper with no logic of its own, so common parameters, signing, default options and error
 * toasts all happen in RequestClient. Paths are relative: RequestClient resolves any path that
 * GameInfo.isFullUrl rejects through buildUrl, which prefixes the debug or release base URL.
 */
package com.zenvono.pay.network;

import com.zenvono.core.net.HttpCallback;
import com.zenvono.core.net.RequestOptions;
import com.zenvono.core.net.RequestParams;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.Constant;

public class ApiRequests {
    /**
     * Targets the msa/v4.2 message path. sendMessagesV4 and readMessageV4 further down send the
     * same kinds of request to the msa/v4 prefix, so callers pick the API version by choosing the
     * method.
     */
    public static void sendMessages(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("msa/v4.2/messages", params, options,
                callback);
    }

    public static void readMessage(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("msa/v4.2/message/read", params, options,
                callback);
    }

    /**
     * The only path taken from Constant.Action rather than a literal. RequestClient's constructor
     * reads the Constant.Action fields by reflection and registers a request handler for each of
     * their values.
     */
    public static void initialize(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request(Constant.Action.INITIALIZE, params, options,
                callback);
    }

    /**
     * The account methods from here to logout differ only in path. What each expects in params is
     * left to the caller and is not checked here.
     */
    public static void register(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/account/register", params, options,
                callback);
    }

    public static void smsLogin(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/account/mobile/sms_login", params,
                options, callback);
    }

    public static void mobileLogin(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/account/mobile/login", params,
                options, callback);
    }

    public static void usernameLogin(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/account/username", params, options,
                callback);
    }

    public static void login(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/account/login", params, options,
                callback);
    }

    /**
     * tokenLoginCompat below posts to this same path with the same arguments, so the two calls
     * send identical requests.
     */
    public static void tokenLogin(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/account/token/login", params,
                options, callback);
    }

    public static void smsBindPhone(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/user/sms_bind_phone", params,
                options, callback);
    }

    public static void bindPhone(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/user/bind_phone", params, options,
                callback);
    }

    public static void smsUnbindPhone(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/user/sms_unbind_phone", params,
                options, callback);
    }

    public static void unbindPhone(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/user/unbind_phone", params, options,
                callback);
    }

    /**
     * The password and phone methods below are split between the api/user and api/account/user
     * prefixes. Each path is sent exactly as written, with only the base URL added, so the prefix
     * must be kept exact when editing.
     */
    public static void resetPasswordByOld(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/user/by_oldpassword_reset", params,
                options, callback);
    }

    public static void smsResetPhonePassword(RequestParams params,
            RequestOptions options, HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/user/sms_phone_reset_password",
                params, options, callback);
    }

    public static void smsResetPassword(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/account/user/sms_reset_password",
                params, options, callback);
    }

    public static void resetPassword(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/account/user/reset_password",
                params, options, callback);
    }

    public static void phoneResetPassword(RequestParams params,
            RequestOptions options, HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/user/phone_reset_password", params,
                options, callback);
    }

    /**
     * Logout is an ordinary request like the others. Nothing here clears the cached token, which
     * RequestClient keeps adding as _token while the user info holds one.
     */
    public static void logout(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/app/logout", params, options,
                callback);
    }

    public static void sendMessagesV4(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("msa/v4/messages", params, options,
                callback);
    }

    public static void readMessageV4(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("msa/v4/message/read", params, options,
                callback);
    }

    public static void consume(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/user/consume", params, options,
                callback);
    }

    public static void attest(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/user/attest", params, options,
                callback);
    }

    public static void tokenLoginCompat(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/account/token/login", params,
                options, callback);
    }

    public static void reportRole(RequestParams params, RequestOptions options, HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/user/report_role", params, options, callback);
    }

    /**
     * Order creation and the two payment requests after it use api/pay paths. None of them waits
     * for another, so any required order of calls is up to the caller.
     */
    public static void createOrder(RequestParams params,
                                   RequestOptions options, HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/pay/order/new", params, options,
                callback);
    }

    public static void nowpayWechatRequest(RequestParams params,
            RequestOptions options, HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/pay/nowpay_wechat/request", params,
                options, callback);
    }

    public static void alipayRequest(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("api/pay/alipay/request", params,
                options, callback);
    }

    /**
     * gifts and getGift use the msa/v4 prefix, not msa/v4.2.
     */
    public static void gifts(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("msa/v4/gifts", params, options,
                callback);
    }

    public static void getGift(RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        RequestClient.getInstance().request("msa/v4/get_gift", params, options,
                callback);
    }

    /**
     * Builds a full URL by appending path to the base URL for the current mode, with no separator
     * added. For example, buildUrl("api/pay/order/new") returns Constant.BaseUrl.RELEASE followed
     * by "api/pay/order/new" when debug mode is off.
     */
    public static String buildUrl(String path) {
        // The mode is read on every call, so switching debug mode affects requests built
        // afterwards; there is no cached URL to reset.
        if (ZenvoNoPaySDK.isDebugMode())
            return Constant.BaseUrl.DEBUG + path;
        else
            return Constant.BaseUrl.RELEASE + path;
    }

}
