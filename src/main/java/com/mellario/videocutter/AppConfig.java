/*
 * Holds static, mutable app id, app secret and WeChat app id strings.
 */
package com.mellario.videocutter;

public class AppConfig {
     public static String appId = "YOUR_APP_ID";
     public static String appSecret = "YOUR_APP_SECRET";

    /**
     * 微信 AppId
     */
    public static String wechatAppId = "YOUR_WECHAT_APP_ID";
}
