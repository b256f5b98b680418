// Plain stand-in for the WeChat OpenSDK factory (WXAPIFactory, obfuscated com.tencent.b.a.f.f in the callers).
// WeChat can't run here: the API it makes plays the WeChat app of a user who approves (see c_2).
package com.tencent.b.a.f;

import android.content.Context;

public class f {

    /** createWXAPI(context, appId, checkSignature) */
    public static c_2 a(Context context, String appId, boolean checkSignature) {
        return new c_2(context, appId);
    }
}
