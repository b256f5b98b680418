/*
 * Gson target keeping the Weibo user's string id and name.
 */
package com.cysano.paycommon.bean;

/**
 * Weibo users/show answer.
 */
public class WbLoginInfoBean {

    private String idstr;
    private String name;

    public String getIdstr() {
        return idstr;
    }

    public String getName() {
        return name;
    }
}
