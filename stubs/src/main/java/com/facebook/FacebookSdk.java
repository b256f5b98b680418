/*
 * Plain stand-in for the Facebook SDK entry point com.facebook.FacebookSdk (setIsDebugEnabled, addLoggingBehavior,
 * setApplicationId, isInitialized, sdkInitialize).
 * It only remembers its settings and calls back at once from sdkInitialize; nothing is sent.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class FacebookSdk {

    public interface InitializeCallback {
        void onInitialized();
    }

    private static final String TAG = "FacebookSdk";
    private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<LoggingBehavior>();
    private static boolean debugEnabled;
    private static String applicationId;
    private static boolean initialized;

    public static synchronized void setIsDebugEnabled(boolean isDebugEnabled) {
        debugEnabled = isDebugEnabled;
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    public static synchronized void setApplicationId(String appId) {
        applicationId = appId;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        synchronized (FacebookSdk.class) {
            initialized = true;
            Log.i(TAG, "sdkInitialize appId=" + applicationId + " debug=" + debugEnabled + " logging=" + loggingBehaviors);
        }
        if (callback != null) {
            callback.onInitialized();
        }
    }
}
