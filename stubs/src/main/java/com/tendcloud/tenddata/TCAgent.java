/*
 * Plain stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent).
 * It keeps the events it gets, in order, in EVENTS ("id", or "id: label"; errors as "error: <throwable>"), logs them,
 * and sends nothing.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TCAgent {

    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventId) {
        keep(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        keep(eventId + ": " + label);
    }

    public static void onError(Context context, Throwable throwable) {
        keep("error: " + throwable);
    }

    private static void keep(String event) {
        EVENTS.add(event);
        Log.i("TCAgent", event);
    }
}
