/*
 * Gson target for the profile step; nickname and unionid are read, and errmsg carries the
 * service's error text.
 */
package com.cysano.paycommon.bean;

/**
 * WeChat sns/userinfo answer.
 */
public class WxUserinfoBean {

    private String nickname;
    private String unionid;
    private String errmsg;

    public String getNickname() {
        return nickname;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
