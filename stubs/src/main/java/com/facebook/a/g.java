/*
 * Plain stand-in for the Facebook SDK's app-event logger com.facebook.appevents.AppEventsLogger, under the obfuscated
 * name its callers use (com.facebook.a.g: static a(Application) = activateApp, static a(Context) = newLogger,
 * a(String) and a(String, Bundle) = logEvent).
 * It keeps the events it gets, in order, in EVENTS (app activation as "activateApp"), logs them, and sends nothing.
 */
package com.facebook.a;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class g {

    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private g() {
    }

    public static void a(Application application) {
        keep("activateApp");
    }

    public static g a(Context context) {
        return new g();
    }

    public void a(String eventName) {
        keep(eventName);
    }

    public void a(String eventName, Bundle parameters) {
        keep(parameters == null || parameters.isEmpty() ? eventName : eventName + " " + parameters);
    }

    private static void keep(String event) {
        EVENTS.add(event);
        Log.i("AppEventsLogger", event);
    }
}
