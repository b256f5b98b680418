/*
 * A single shared EventTracker keeps all events as one JSON array in Storage. record reads the
 * whole array, appends the new event and writes the whole array back. record and getEvents are
 * both synchronized on the instance, so two records cannot lose each other's append.
 */
package com.track.sdk.core;

import com.alletro.sdk.lib.core.SdkContext;
import com.syvaria.tracking.Logger;
import com.syvaria.tracking.Storage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores the SDK's events, in order, in its Storage (key "events"); nothing is sent. Before SdkContext.init events
 * are dropped.
 */
public class EventTracker {
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void track(String eventName) {
        try {
            JSONObject event = new JSONObject();
            event.put("name", eventName);
            // Custom events are stored with type "cstm" and only a name.
            record("cstm", event);
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
    }

    /** Adds type, time and the current page to the event and stores it after the earlier ones. */
    public synchronized void record(String type, JSONObject event) {
        SdkContext sdk = SdkContext.getInstance();
        if (sdk == null) {
            return;
        }
        try {
            // The fields are added to the caller's own object, so the passed JSONObject is
            // changed, and the keys t, tm and p overwrite any the caller set.
            event.put("t", type);
            event.put("tm", System.currentTimeMillis());
            event.put("p", sdk.getPageName(sdk.getCurrentActivity()));
            JSONArray events = getEvents();
            events.put(event);
            // Because the whole array is rewritten each time, a record costs more as the number of
            // stored events grows.
            storage().writeValue("events", events, Storage.ValueType.JsonArray_type);
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
    }

    public synchronized JSONArray getEvents() {
        SdkContext sdk = SdkContext.getInstance();
        JSONArray events = sdk == null ? null : (JSONArray) storage().readValue("events", Storage.ValueType.JsonArray_type);
        // An absent or unreadable array gives an empty one, so record starts a new list instead of
        // failing.
        return events == null ? new JSONArray() : events;
    }

    private Storage storage() {
        // A new Storage per call still shares data, because all instances use the same preferences
        // file and lock.
        return new Storage(SdkContext.getInstance().getContext());
    }
}
