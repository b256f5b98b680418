// Plain stand-in for the Sina Weibo SDK app description (com.sina.weibo.sdk.auth.AuthInfo): app key and scope.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String appKey;
    private final String scope;

    /**
     * This stub drops the redirect URL, which the Weibo SDK's AuthInfo keeps.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.scope = scope;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getScope() {
        return scope;
    }
}
