/*
 * Plain stand-in for the "StatsAgent" custom-event counter SDK (com.stats.agent.StatsAgent).
 * It keeps the events it gets, in order, in EVENTS, logs them, and sends nothing.
 */
package com.stats.agent;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatsAgent {

    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventName) {
        EVENTS.add(eventName);
        Log.i("StatsAgent", eventName);
    }
}
