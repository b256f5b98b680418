/*
 * Gson target holding only the QQ user's nickname.
 */
package com.cysano.paycommon.bean;

/**
 * QQ user info answer.
 */
public class QQLoginInfoBean {

    private String nickname;

    public String getNickname() {
        return nickname;
    }
}
