/*
 * Reads and writes typed values in one private SharedPreferences file. Every instance opens the
 * same file name through the application context, so all Storage objects share the same data.
 * Ints, longs and booleans are stored natively, while JSON values and strings are stored as text
 * and parsed again on read. A static lock makes reads and writes from different instances run one
 * at a time.
 */
package com.syvaria.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's persistent key/value store (SharedPreferences "tracking_sdk").
 */
public class Storage {
    /**
     * Chooses the SharedPreferences getter on read and the putter on write; String_type,
     * JsonObject_type and JsonArray_type are all written as text.
     */
    public enum ValueType {
        String_type, Int_type, Long_type, Boolean_type, JsonObject_type, JsonArray_type
    }

    /**
     * Static, so Storage objects created per call (as EventTracker does) still share one lock.
     */
    private static final Object LOCK = new Object();
    private final SharedPreferences prefs;

    public Storage(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("tracking_sdk", Context.MODE_PRIVATE);
    }

    /** Returns null when the key is absent or its JSON can't be read. */
    public Object readValue(String key, ValueType type) {
        synchronized (LOCK) {
            // The contains check makes an absent key read as null instead of as the getters'
            // defaults of 0, false or empty JSON.
            if (!prefs.contains(key)) {
                return null;
            }
            try {
                switch (type) {
                    case Int_type:
                        return prefs.getInt(key, 0);
                    case Long_type:
                        return prefs.getLong(key, 0L);
                    case Boolean_type:
                        return prefs.getBoolean(key, false);
                    case JsonObject_type:
                        return new JSONObject(prefs.getString(key, "{}"));
                    case JsonArray_type:
                        return new JSONArray(prefs.getString(key, "[]"));
                    default:
                        return prefs.getString(key, null);
                }
            } catch (Exception e) {
                Logger.logStackTrace(e);
                return null;
            }
        }
    }

    public void writeValue(String key, Object value, ValueType type) {
        synchronized (LOCK) {
            SharedPreferences.Editor editor = prefs.edit();
            // Writing null deletes the key, so a later readValue returns null.
            if (value == null) {
                editor.remove(key);
            } else if (type == ValueType.Int_type) {
                // The Number casts let an Integer or a Long be stored under either numeric type; a
                // value that is not a Number throws ClassCastException, which is not caught here.
                editor.putInt(key, ((Number) value).intValue());
            } else if (type == ValueType.Long_type) {
                editor.putLong(key, ((Number) value).longValue());
            } else if (type == ValueType.Boolean_type) {
                editor.putBoolean(key, (Boolean) value);
            } else {
                // JSON objects and arrays are written through toString, which readValue parses
                // back.
                editor.putString(key, value.toString());
            }
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a readValue that follows sees the new value.
            editor.apply();
        }
    }
}
