/*
 * Static helpers that pass the SDK's messages and exceptions to android.util.Log at debug, info,
 * error or warning level.
 */
package com.syvaria.tracking;

import android.util.Log;

/**
 * The SDK's log, on android.util.Log.
 */
public class Logger {
    public static void logDebug(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so Log never receives a null
        // message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, Throwable e) {
        Log.d(tag, String.valueOf(e), e);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logStackTrace(Throwable e) {
        // Stack traces are logged at warning level under the fixed tag "TRK", whatever the
        // caller's tag.
        Log.w("TRK", e);
    }
}
