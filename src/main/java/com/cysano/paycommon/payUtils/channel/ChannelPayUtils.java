/*
 * Eagerly built singleton whose onLogin only writes an info log; the private constructor keeps
 * instance as the sole object.
 */
package com.cysano.paycommon.payUtils.channel;

import android.app.Activity;
import android.util.Log;

/**
 * Hook of a store channel's own pay SDK after login (used when PayConstants.payChannel is enabled; this build has none).
 */
public class ChannelPayUtils {

    public static final ChannelPayUtils instance = new ChannelPayUtils();

    private ChannelPayUtils() {
    }

    public void onLogin(Activity activity) {
        Log.i("pay", "channel pay: no channel SDK in this build");
    }
}
