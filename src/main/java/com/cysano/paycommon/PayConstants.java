/*
 * Mirrors the WeChat and sign settings for WXEntryActivity and holds the store pay-channel switch.
 * Each copied field takes AppConfig's value when this class first loads, so later changes to
 * AppConfig are not seen here. isEnabled ignores its context and returns the flag given to the
 * constructor.
 */
package com.cysano.paycommon;

import android.content.Context;

/**
 * WeChat and pay-channel settings WXEntryActivity reads; the same values as AppConfig.
 */
public class PayConstants {

    public static String wxAppId = AppConfig.wxAppId;
    public static String wxAppSecret = com.mellario.videocutter.AppConfig.appSecret;
    public static String signKey = AppConfig.signKey;

    /** The store channel's own pay SDK; this build has none. */
    public static PayChannel payChannel = new PayChannel(false);

    public static class PayChannel {
        private final boolean enabled;

        public PayChannel(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled(Context context) {
            return enabled;
        }
    }
}
