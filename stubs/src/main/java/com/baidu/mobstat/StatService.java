/*
 * Plain stand-in for the Baidu Mobile Statistics SDK (com.baidu.mobstat.StatService).
 * It keeps the events it gets, in order, in EVENTS ("id: label"), logs them with their count, and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatService {

    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    /**
     * acc is only logged; EVENTS gets one entry whatever the count.
     */
    public static void onEvent(Context context, String eventId, String label, int acc) {
        String event = eventId + ": " + label;
        EVENTS.add(event);
        Log.i("StatService", event + " x" + acc);
    }
}
