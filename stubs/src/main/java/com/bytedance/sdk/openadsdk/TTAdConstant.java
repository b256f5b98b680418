/*
 * Plain stand-in for the Pangle ad SDK's com.bytedance.sdk.openadsdk.TTAdConstant (the constants its callers pass).
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int TITLE_BAR_THEME_DARK = 1;
    public static final int NETWORK_STATE_WIFI = 4;
    public static final int NETWORK_STATE_3G = 3;
}
