/*
 * Plain stand-in for the Pangle (bytedance openadsdk) ad SDK entry point com.bytedance.sdk.openadsdk.TTAdSdk.
 * No ad server is called: after init it hands out an ad manager whose loads answer at once (an error while the device
 * has no network).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {

    private static TTAdManager adManager;
    static Context appContext;

    public static void init(Context context, TTAdConfig config) {
        Log.i("TTAdSdk", "init appId=" + config.getAppId() + " appName=" + config.getAppName());
        appContext = context.getApplicationContext();
        if (adManager == null) {
            adManager = new TTAdManager();
        }
    }

    /** Null until {@link #init} has run. */
    public static TTAdManager getAdManager() {
        return adManager;
    }
}
