/*
 * Sets up the Facebook SDK for an Application. SDK debug output is turned on only for debuggable
 * builds, and app-event, developer-error and request logging are always added. initialize is the
 * single entry point: after setting these flags it either activates app-event logging at once when
 * the SDK is already initialized, or reads the app id from manifest meta-data, starts the SDK and
 * activates logging from the init callback.
 */
package com.mellario.facebookinit;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

public class FacebookInitializer {
    private static final String TAG = FacebookInitializer.class.getCanonicalName();

    /**
     * Reads the com.facebook.sdk.ApplicationId entry from this package's manifest meta-data. It
     * returns an empty string when the package lookup fails, and null when the key is absent,
     * since Bundle.getString yields null for a missing key.
     */
    private static String getFacebookAppId(Context context) {
        String appId = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            appId = bundle.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appId;
    }

    public static void initialize(final Application application) {
        FacebookSdk.setIsDebugEnabled(isDebuggable(application));
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        // An already-initialized SDK gets no new app id and no second init, so only app-event
        // activation is repeated. Otherwise activation waits for the init callback, so it never
        // runs before the SDK is ready.
        if (FacebookSdk.isInitialized()) {
            Log.d(TAG, "FacebookSdk.isInitialized");
            AppEventsLogger.activateApp(application);
        } else {
            FacebookSdk.setApplicationId(getFacebookAppId(application));
            FacebookSdk.sdkInitialize(application,
                    new FacebookSdk.InitializeCallback() {
                        @Override
                        public void onInitialized() {
                            AppEventsLogger.activateApp(application);
                        }
                    });
        }
    }

    private static boolean isDebuggable(final Application application) {
        boolean isDebuggable = false;

        try {
            // Tests the FLAG_DEBUGGABLE bit of the application flags; any exception leaves the
            // result false.
            if ((application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                isDebuggable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDebuggable;
    }
}
