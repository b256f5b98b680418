/*
 * A single shared object that answers the debugger's questions about the session. It reads
 * SdkConfig, UserInfo and SdkContext at the time of each call instead of keeping copies of them.
 * Each getter that checks its source returns null when that source has not been created yet. The
 * three variable objects are its own state: empty at first and returned by reference, so callers
 * fill them in place.
 */
package com.tracker.android.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.alletro.sdk.lib.core.SdkContext;
import com.c.a.a.d.exposure.SdkConfig;
import com.tracking.sdk.core.user.UserInfo;

import org.json.JSONObject;

/**
 * The session as the debugger sees it: account, user, current page and its variables. Reads the running SDK.
 */
public class SessionContext {
    private static final SessionContext instance = new SessionContext();
    /**
     * These JSON objects are handed out directly, so a change made by one caller is seen by all.
     */
    private final JSONObject peopleVariables = new JSONObject();
    private final JSONObject pageVariables = new JSONObject();
    private final JSONObject eventVariables = new JSONObject();

    public static SessionContext getInstance() {
        return instance;
    }

    public String getAccountId() {
        // A config that does not exist yet gives a null account id.
        return SdkConfig.getInstance() == null ? null : SdkConfig.getInstance().getAccountId();
    }

    public String getToken() {
        return UserInfo.getInstance().getToken();
    }

    public Context getApplicationContext() {
        return SdkContext.getInstance() == null ? null : SdkContext.getInstance().getContext();
    }

    /** The current activity, else the application. */
    public Context getContext() {
        // Prefers the current activity; when no activity is current, the SDK's application context
        // is returned.
        SdkContext sdk = SdkContext.getInstance();
        if (sdk == null) {
            return null;
        }
        Activity activity = sdk.getCurrentActivity();
        return activity != null ? activity : sdk.getContext();
    }

    public UserInfo getUserInfo() {
        return UserInfo.getInstance();
    }

    public String getPageName() {
        SdkContext sdk = SdkContext.getInstance();
        // This is the same page name that EventTracker puts in each event's p field.
        return sdk == null ? null : sdk.getPageName(sdk.getCurrentActivity());
    }

    public JSONObject getPeopleVariables() {
        return peopleVariables;
    }

    public JSONObject getPageVariables() {
        return pageVariables;
    }

    public JSONObject getEventVariables() {
        return eventVariables;
    }
}
