/*
 * bindWebView adds the bridge by reflection, so any view class with a public
 * addJavascriptInterface(Object, String) works without a compile-time dependency on it. Each
 * Bridge carries its node's path, so events from the page are recorded as "web" events tagged with
 * their WebView.
 */
package com.c.a.a.d.exposure;

import android.view.View;
import android.webkit.JavascriptInterface;

import com.syvaria.tracking.Logger;
import com.track.sdk.core.EventTracker;
import com.tracker.android.sdk.model.ViewNode;

import org.json.JSONObject;

/**
 * Gives a page's WebView (android.webkit or X5) the "TrackingBridge" JavaScript object, through which its page can
 * store events ({@code TrackingBridge.track(json)}).
 */
public class WebViewBridge {
    public static void bindWebView(View webView, ViewNode node, boolean isNew) {
        // Only a newly seen node is bound, so repeated scans of the same WebView do not add the
        // interface again.
        if (!isNew) {
            return;
        }
        try {
            webView.getClass().getMethod("addJavascriptInterface", Object.class, String.class)
                    .invoke(webView, new Bridge(node.path), "TrackingBridge");
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
    }

    static class Bridge {
        private final String path;

        Bridge(String path) {
            this.path = path;
        }

        @JavascriptInterface
        public void track(String json) {
            try {
                JSONObject event = new JSONObject(json);
                event.put("webView", path);
                EventTracker.getInstance().record("web", event);
            } catch (Exception e) {
                Logger.logStackTrace(e);
            }
        }
    }
}
