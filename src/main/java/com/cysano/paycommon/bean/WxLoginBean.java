/*
 * Gson target for the token exchange; the snake_case field names match the JSON keys, and errmsg
 * carries the service's error text.
 */
package com.cysano.paycommon.bean;

/**
 * WeChat sns/oauth2/access_token answer.
 */
public class WxLoginBean {

    private String access_token;
    private String openid;
    private String errmsg;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
