/*
 * setPageVisible keeps TrackingContext's current page in step with page visibility. When a page is
 * shown, it also records a "page" event named by the page's simple class name.
 */
package com.tracking.sdk.core.event;

import com.syvaria.tracking.Logger;
import com.track.sdk.core.EventTracker;
import com.tracking.sdk.core.context.TrackingContext;

import org.json.JSONObject;

/**
 * Page visibility: a page made visible becomes the current page and is stored as a "page" event.
 */
public class ClickInterceptor {
    public static void setPageVisible(Object page, boolean visible) {
        TrackingContext context = TrackingContext.getInstance();
        if (!visible) {
            // Hiding clears the current page only when it is this page, so a late hide of an old
            // page does not wipe a newer one.
            if (context.getCurrentPage() == page) {
                context.setCurrentPage(null);
            }
            return;
        }
        context.setCurrentPage(page);
        try {
            JSONObject event = new JSONObject();
            // The event name is the simple class name, so a page of class HomeFragment is stored
            // with the name "HomeFragment".
            event.put("name", page.getClass().getSimpleName());
            EventTracker.getInstance().record("page", event);
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
    }
}
