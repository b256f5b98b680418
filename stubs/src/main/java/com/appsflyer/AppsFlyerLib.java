/*
 * Plain stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib).
 * It keeps the events it gets, in order, in EVENTS (the name, followed by the values when there are any), logs them,
 * and sends nothing.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * The context is ignored here, where the AppsFlyer SDK uses it.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String event = eventValues == null || eventValues.isEmpty() ? eventName : eventName + " " + eventValues;
        EVENTS.add(event);
        Log.i("AppsFlyerLib", event);
    }
}
