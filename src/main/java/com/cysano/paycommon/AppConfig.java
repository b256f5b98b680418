/*
 * Static settings for login and pay: app ids and keys for each login service, the enabled login
 * buttons, the account and VIP screens, and the platform's order-check switch. Values are fixed at
 * class initialization, and PayConstants copies several of them.
 */
package com.cysano.paycommon;

import android.app.Activity;
import android.content.Context;

import com.cysano.common.AccountLoginActivity;
import com.garteto.videocropped.activity.DingyueActivity;

/**
 * Login and pay settings LoginManager reads. The WeChat app id comes from the app's AppConfig.
 */
public class AppConfig {

    /**
     * Copied once when this class initializes; later changes to the source field do not reach
     * here.
     */
    public static String wxAppId = com.mellario.videocutter.AppConfig.wechatAppId;
    /** Server signature key; also sent as the WeChat auth state. */
    public static String signKey = "YOUR_SIGN_KEY";

    public static String alipayAppId = "YOUR_ALIPAY_APP_ID";
    public static String alipayPid = "YOUR_ALIPAY_PID";
    public static String alipayRsa2PrivateKey = "";

    public static String qqAppId = "YOUR_QQ_APP_ID";

    public static String weiboAppKey = "YOUR_WEIBO_APP_KEY";
    public static String weiboRedirectUrl = "https://api.weibo.com/oauth2/default.html";
    public static String weiboScope = "all";

    /**
     * orderCheck is false here, so needsOrderCheck answers false on every device.
     */
    public static Platform platform = new Platform("android", false);

    /** WeChat, Alipay, QQ, Weibo (rl_login1..4), account login. */
    public static boolean[] loginOptions = {true, true, true, true, true};

    public static Class<? extends Activity> accountLoginActivity = AccountLoginActivity.class;
    public static Class<?> vipActivity = DingyueActivity.class;
    public static String vipMinPrice = "2.99";

    public static class Platform {
        public final String platformType;
        private final boolean orderCheck;

        public Platform(String platformType, boolean orderCheck) {
            this.platformType = platformType;
            this.orderCheck = orderCheck;
        }

        /** Whether pending orders are checked with the server after login on this platform. */
        public boolean needsOrderCheck(Context context) {
            // The context is not read; the answer is fixed when the Platform is built.
            return orderCheck;
        }
    }
}
