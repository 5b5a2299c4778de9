/*
 * Holds the server base addresses and the relative endpoint paths of the SDK as string constants.
 * BaseUrl picks a root per build flavour. Action supplies paths under two prefixes: "api/" for
 * account, user and payment calls, and "msa/" for versioned content such as messages, gifts and
 * the heartbeat. Nothing here builds or sends requests.
 */
package com.zenvono.pay;

/**
 * 常量集
 */
public final class Constant {

    /**
     * 服务器地址；JVM属性 zenvono.sdk.url 可同时覆盖两者（如指向本机的替身服务）
     */
    public static class BaseUrl {
        /**
         * Read once, when BaseUrl is initialised, so setting zenvono.sdk.url later in the process
         * leaves this value unchanged; the default ends with a slash, while the paths in Action
         * have none at their start.
         */
        public static final String DEBUG = System.getProperty("zenvono.sdk.url", "https://sdk-test.example/");
        /**
         * Falls back to a different default than DEBUG, but whenever the property is set both
         * fields hold the identical string, so the debug/release distinction disappears.
         */
        public static final String RELEASE = System.getProperty("zenvono.sdk.url", "https://sdk.example/");
    }

    /**
     * Paths are relative and carry no leading slash; those under msa embed an API version segment
     * such as v4 or v4.2.
     */
    public static class Action {

        public static final String LOGIN="api/account/login";
        /**
         * Same path as USERSUBSWITCH below, so both constants address one endpoint.
         */
        public static final String LOGIN_TOKEN="api/account/token/login";
        public static final String REGISTER="api/account/register";
        public static final String PHONE_BIND_SMS ="api/user/sms_bind_phone";
        public static final String PHONE_UNBIND_SMS ="api/user/sms_unbind_phone";
        public static final String PHONE_BIND ="api/user/bind_phone";
        public static final String PHONE_UNBIND ="api/user/unbind_phone";
        public static final String GUEST="api/account/guest/login";
        public static final String SMS_PHONE_REGISTER="api/account/mobile/sms_login";
        public static final String LOGIN_PHONE_CODE="api/account/mobile/login";

        public static final String INITIALIZE ="api/app/initialize";
        public static final String LOGOUT ="api/app/logout";
        public static final String ATTEST ="api/user/attest";
        public static final String RECHARGE ="api/user/recharge";
        /**
         * Differs from PAY_ORDER only by the extra "f" segment.
         */
        public static final String RECHARGE_ORDER ="api/pay/order/f/new";
        public static final String CONSUME ="api/user/consume";


        /**
         * Shares the "f" segment with RECHARGE_ORDER under the api/pay prefix.
         */
        public static final String AF_PAY="api/pay/f/request";

        public static final String DRAW_GIFT ="msa/v4/get_gift";

        public static final String LOGIN_PHONE="api/account/onekey/login";
        public static final String SMS_TOKEN="api/account/onekey/sms_token";

        public static final String USERNAME="api/account/username";
        // 查询用户余额
        public static final String USER_BALANCE = "api/user/balance";

        /**
         * Value equals LOGIN_TOKEN; the two are separate literals, so editing one does not change
         * the other.
         */
        public static final String USERSUBSWITCH="api/account/token/login";
        public static final String NEWUSERSUB="api/user_sub/new";

        public static final String USERSUBLIST="api/user_sub/list";

        /**
         * 上报角色信息
         */
        public static final String REPORTROLE="api/user/report_role";

        // 心跳
        public static final String SDK_HEARTBEAT = "msa/v4/app/heartbeat";
        /**
         * Version 4 read path; MESSAGE_READ_V42 below is the v4.2 counterpart.
         */
        public static final String MESSAGE_RED="msa/v4/message/read";

        public static final String MESSAGES ="msa/v4/messages";
        // 消息中心：删除、标记已读
        public static final String MESSAGES_V42 = "msa/v4.2/messages";
        /**
         * Same resource as MESSAGE_RED under the v4.2 prefix, paired with MESSAGES_V42.
         */
        public static final String MESSAGE_READ_V42 = "msa/v4.2/message/read";

        public static final String NOTICES = "msa/v4/notices";
        // 发送银联支付请求
        public static final String UNION_PAY = "api/pay/unionpay/request";
        // 支付订单生成
        public static final String PAY_ORDER = "api/pay/order/new";

        /**
         * 微信支付
         */
        public static final String WEI_XIN_PAY = "api/pay/nowpay_wechat/request";
        /**
         * Sits beside WEI_XIN_PAY and UNION_PAY under api/pay, each path ending in "request".
         */
        public static final String ALI_PAY = "api/pay/alipay/request";

        // 游戏礼包列表
        public static final String GIFTS = "msa/v4/gifts";
        // 优惠券
        public static final String COUPONS = "msa/v4/coupons";
        // 游戏列表展示
        public static final String GAME_LIST = "msa/v4/recommend_game_list";

        // 通过旧密码重置密码
        public static final String RESET_OLDPWD = "api/user/by_oldpassword_reset";
        // 重置密码
        public static final String ACCOUNT_RESET_PWD = "api/account/user/reset_password";
        // 通过短信验证码来重置密码
        public static final String ACCOUNT_RESET_CODE = "api/account/user/sms_reset_password";
        // 通过短信验证码来重置密码
        public static final String USER_RESET_CODE = "api/user/sms_phone_reset_password";
        // 通过短信验证码来重置密码
        public static final String USER_RESET_PWD = "api/user/phone_reset_password";

    }
}
