/*
 * Plain stand-in for the Facebook SDK's app-event logger com.facebook.appevents.AppEventsLogger (activateApp,
 * newLogger, logEvent).
 * It keeps the events it gets, in order, in EVENTS (app activation as "activateApp"), logs them, and sends nothing.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

    /**
     * EVENTS has no counterpart in the Facebook SDK. It is the only place, besides the log, that
     * this stub's events go.
     */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        keep("activateApp");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        keep(eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        keep(parameters == null || parameters.isEmpty() ? eventName : eventName + " " + parameters);
    }

    private static void keep(String event) {
        EVENTS.add(event);
        Log.i("AppEventsLogger", event);
    }
}
