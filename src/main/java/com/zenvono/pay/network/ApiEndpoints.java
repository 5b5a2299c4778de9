/*
 * Static entry points for the server API. Each method forwards the caller's params, options and
 * callback unchanged to the ApiClient singleton's request, using a fixed relative path as the
 * action. buildUrl turns such a path into a full address, choosing the test or production base
 * from the SDK's debug flag at call time. The handler that ApiClient registers for an action
 * replaces null params or options with ApiClient's shared defaults. Paths under api/ and msa/v4/
 * share the same base address, signing and error handling.
 */
package com.zenvono.pay.network;

import com.zenvono.core.http.RequestBuilder;
import com.zenvono.core.http.RequestOptions;
import com.zenvono.core.http.ResponseCallback;
import com.zenvono.pay.ZenvoNoPaySDK;

public class ApiEndpoints {

    public static void initialize(RequestBuilder params, RequestOptions options,
                                  ResponseCallback<?> callback) {
        // These methods return void, so the result reaches the caller only through callback.
        ApiClient.getInstance().request("api/app/initialize",
                params, options, callback);
    }

    public static void register(RequestBuilder params, RequestOptions options,
                                ResponseCallback<?> callback) {
        // A null params argument sends ApiClient's shared default builder instead.
        ApiClient.getInstance().request("api/account/register",
                params, options, callback);
    }

    public static void smsLogin(RequestBuilder params, RequestOptions options,
                                ResponseCallback<?> callback) {
        // smsLogin and mobileLogin share the api/account/mobile/ prefix and differ only in the
        // last segment.
        ApiClient.getInstance().request("api/account/mobile/sms_login",
                params, options, callback);
    }

    public static void mobileLogin(RequestBuilder params, RequestOptions options,
                                ResponseCallback<?> callback) {
        ApiClient.getInstance().request("api/account/mobile/login",
                params, options, callback);
    }

    public static void usernameLogin(RequestBuilder params, RequestOptions options,
                                     ResponseCallback<?> callback) {
        // This path ends at "username" with no further segment, unlike the other login paths,
        // which end in "login".
        ApiClient.getInstance().request("api/account/username",
                params, options, callback);
    }



    public static void login(RequestBuilder params, RequestOptions options,
                             ResponseCallback<?> callback) {
        // This generic account login path is distinct from the mobile, username, onekey, token and
        // guest variants.
        ApiClient.getInstance().request("api/account/login",
                params, options, callback);
    }



    public static void onekeySmsToken(RequestBuilder params, RequestOptions options,
                                      ResponseCallback<?> callback) {
        // onekeySmsToken and onekeyLogin both sit under api/account/onekey/.
        ApiClient.getInstance().request("api/account/onekey/sms_token",
                params, options, callback);
    }

    public static void onekeyLogin(RequestBuilder params, RequestOptions options,
                                   ResponseCallback<?> callback) {
        ApiClient.getInstance().request("api/account/onekey/login",
                params, options, callback);
    }




    public static void tokenLogin(RequestBuilder params, RequestOptions options,
                                  ResponseCallback<?> callback) {
        // tokenLoginAlt uses the same path, so both methods send identical requests for identical
        // arguments.
        ApiClient.getInstance().request("api/account/token/login",
                params, options, callback);
    }

    public static void smsBindPhone(RequestBuilder params, RequestOptions options,
                                    ResponseCallback<?> callback) {
        // Each sms_ path under api/user/ (bind, unbind, phone reset password) has a counterpart
        // path without the prefix.
        ApiClient.getInstance().request("api/user/sms_bind_phone",
                params, options, callback);
    }

    //绑定手机号码
    public static void bindPhone(RequestBuilder params, RequestOptions options,
                                 ResponseCallback<?> callback) {
        // Counterpart of smsBindPhone, using the path without the sms_ prefix.
        ApiClient.getInstance().request("api/user/bind_phone",
                params, options, callback);
    }

    public static void smsUnbindPhone(RequestBuilder params, RequestOptions options,
                                      ResponseCallback<?> callback) {
        ApiClient.getInstance().request("api/user/sms_unbind_phone",
                params, options, callback);
    }
    //解绑手机号码
    public static void unbindPhone(RequestBuilder params, RequestOptions options,
                                   ResponseCallback<?> callback) {
        // Counterpart of smsUnbindPhone, using the path without the sms_ prefix.
        ApiClient.getInstance().request("api/user/unbind_phone",
                params, options, callback);
    }

    public static void smsResetPhonePassword(RequestBuilder params, RequestOptions options,
                                     ResponseCallback<?> callback) {
        // Paired with phoneResetPassword, which uses api/user/phone_reset_password.
        ApiClient.getInstance().request("api/user/sms_phone_reset_password",
                params, options, callback);
    }


    public static void notices(RequestBuilder params, RequestOptions options,
                               ResponseCallback<?> callback) {
        // One of two msa/v4 paths; it still goes through the same base address as the api/ paths.
        ApiClient.getInstance().request("msa/v4/notices",
                params, options, callback);
    }


    public static void heartbeat(RequestBuilder params, RequestOptions options,
                                 ResponseCallback<?> callback) {
        // Also under msa/v4; the app segment separates it from notices.
        ApiClient.getInstance().request("msa/v4/app/heartbeat",
                params, options, callback);
    }


    public static void smsResetPassword(RequestBuilder params, RequestOptions options,
                                     ResponseCallback<?> callback) {
        // This path is under api/account/user/, unlike the api/user/ password paths, and is paired
        // with resetPassword.
        ApiClient.getInstance().request("api/account/user/sms_reset_password",
                params, options, callback);
    }


    public static void resetPassword(RequestBuilder params, RequestOptions options,
                                        ResponseCallback<?> callback) {
        // Paired with smsResetPassword under api/account/user/.
        ApiClient.getInstance().request("api/account/user/reset_password",
                params, options, callback);
    }

    public static void phoneResetPassword(RequestBuilder params, RequestOptions options,
                                          ResponseCallback<?> callback) {
        // Paired with smsResetPhonePassword under api/user/.
        ApiClient.getInstance().request("api/user/phone_reset_password",
                params, options, callback);
    }


    public static void logout(RequestBuilder params, RequestOptions options,
                              ResponseCallback<?> callback) {
        // Sits under api/app/, alongside initialize.
        ApiClient.getInstance().request("api/app/logout",
                params, options, callback);
    }

    public static void consume(RequestBuilder params, RequestOptions options,
                               ResponseCallback<?> callback) {
        // Sits under api/user/, like the bind, attest and report_role paths.
        ApiClient.getInstance().request("api/user/consume",
                params, options, callback);
    }

    // 提交身份证信息
    public static void attest(RequestBuilder params, RequestOptions options,
                              ResponseCallback<?> callback) {
        // As with every call here, whether an error toast appears depends on the options passed;
        // null options give the default ErrorToastOptions, which has toasts enabled.
        ApiClient.getInstance().request("api/user/attest",
                params, options, callback);
    }

    //使用Token登录
    public static void tokenLoginAlt(RequestBuilder params, RequestOptions options,
                                     ResponseCallback<?> callback) {
        // Identical path to tokenLogin.
        ApiClient.getInstance().request("api/account/token/login",
                params, options, callback);
    }
    // 上报角色信息
    public static void reportRole(RequestBuilder params, RequestOptions options,
                                  ResponseCallback<?> callback) {
        // Sits under api/user/.
        ApiClient.getInstance().request("api/user/report_role",
                params, options, callback);
    }



    public static void newOrder(RequestBuilder params, RequestOptions options,
                                ResponseCallback<?> callback) {
        // Sits under api/pay/, together with the wechat and alipay request paths.
        ApiClient.getInstance().request("api/pay/order/new",
                params, options, callback);
    }

    public static void nowpayWechatRequest(RequestBuilder params, RequestOptions options,
                                           ResponseCallback<?> callback) {
        // A payment request path under api/pay/, beside the alipay one.
        ApiClient.getInstance().request("api/pay/nowpay_wechat/request",
                params, options, callback);
    }

    public static void alipayRequest(RequestBuilder params, RequestOptions options,
                                     ResponseCallback<?> callback) {
        // A payment request path under api/pay/, beside the wechat one.
        ApiClient.getInstance().request("api/pay/alipay/request",
                params, options, callback);
    }

    /**
     * 游客登录接口
     */
    public static void guestLogin(RequestBuilder params, RequestOptions options,
                                     ResponseCallback<?> callback) {
        // The guest login path, under api/account/.
        ApiClient.getInstance().request("api/account/guest/login",
                params, options, callback);
    }


    public static String buildUrl(String uri) {
        // The uri is appended without adding a slash, so paths must not start with one. For
        // example, "api/pay/order/new" yields the chosen base followed directly by that path.
        // Debug mode is checked on every call.
        return ZenvoNoPaySDK.isDebugMode() ? "https://sdk-test.example/" + uri
                : "https://sdk.example/" + uri;
    }
}
