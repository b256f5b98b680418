/*
 * Holds one process-wide token and user id pair in an eagerly created instance; both stay null
 * until setUser stores them together, and the getters return whatever was stored last.
 */
package com.tracking.sdk.core.user;

/**
 * The signed-in user as the SDK knows it (none until set).
 */
public class UserInfo {
    private static final UserInfo instance = new UserInfo();
    private String token;
    private String userId;

    public static UserInfo getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUser(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }
}
