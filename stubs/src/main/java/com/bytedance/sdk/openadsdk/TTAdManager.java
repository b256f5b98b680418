/*
 * Plain stand-in for the Pangle ad SDK's com.bytedance.sdk.openadsdk.TTAdManager (made by TTAdSdk.init).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
