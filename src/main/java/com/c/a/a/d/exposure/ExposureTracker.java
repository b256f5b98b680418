/*
 * Gathers exposure events for one page by walking the view tree under a weakly held root, with a
 * listener that turns each found node into a ClickTarget. Each collectPageEvents call starts a new
 * event list, but viewEventsById lasts for the tracker's life. A node whose hashCode was already
 * seen is therefore not reported again, and getPageTargets returns every target seen so far. When
 * image collection is on, image views without content are queued instead; if any are queued, the
 * events and images go to EventExecutor together. WebViews found are bound through WebViewBridge.
 */
package com.c.a.a.d.exposure;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.tracker.android.sdk.model.ClickTarget;
import com.tracker.android.sdk.model.ClickTargetList;
import com.tracker.android.sdk.model.TagUpdateListener;
import com.tracker.android.sdk.model.ViewNode;
import com.syvaria.tracking.EventExecutor;
import com.syvaria.tracking.ViewSupportHelper;
import com.syvaria.tracking.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ExposureTracker {
    private final String viewTag;
    private String pageName;
    /**
     * Held weakly so the tracker does not keep the page's views alive; traversal is skipped once
     * the root has been collected.
     */
    private WeakReference<View> rootView;
    /**
     * Replaced on every collectPageEvents call, and the listener adds to it, so traversal must
     * only run after that reset.
     */
    private List<ClickTarget> viewEvents;
    private long pageTime;
    private SparseArray<ClickTarget> viewEventsById = new SparseArray<>();
    private List<WeakReference<View>> webViews = new ArrayList<>();

    /**
     * Replaced after each submission so the same images are not handed over twice.
     */
    private List<ViewNode> pendingImages = new ArrayList<>();

    public ExposureTracker(String pageName, long pageTime, View rootView, String viewTag) {
        this.pageTime = pageTime;
        this.rootView = new WeakReference<>(rootView);
        this.pageName = pageName;
        this.viewTag = viewTag;
    }

    private TagUpdateListener viewListener = new TagUpdateListener() {
        @Override
        public void onViewFound(final ViewNode node) {
            // Becomes true only when the node gets a new event, and is cleared again if the view
            // is already in webViews. A WebView is bound as new only when both hold.
            boolean newWebView = false;
            if (SdkConfig.getInstance().shouldCollectImages() && node.view instanceof ImageView && TextUtils.isEmpty(node.content)) {
                pendingImages.add(node);
            } else {
                if (viewEventsById.get(node.hashCode()) == null) {
                    // 为了保证 viewEventsById 和 viewEvents 同步，所以在这里做操作
                    ClickTarget event = createViewEvent(node);
                    viewEventsById.put(node.hashCode(), event);
                    viewEvents.add(event);
                    newWebView = true;
                }
                if (node.view instanceof WebView || ViewSupportHelper.isWebView(node.view)) {
                    for (WeakReference<View> viewRef : webViews) {
                        // A cleared reference gives null and never matches the node's view.
                        View cacheView = viewRef.get();
                        if (cacheView == node.view) {
                            newWebView = false;
                            break;
                        }
                    }
                    if (newWebView) {
                        webViews.add(new WeakReference<>(node.view));
                    }
                    WebViewBridge.bindWebView(node.view, node, newWebView);
                }
            }
        }
    };

    public List<ClickTargetList> collectPageEvents() {
        SdkConfig config = SdkConfig.getInstance();

        // Null when there is no config or collection is disabled, before any traversal.
        if (config == null || !config.isCollectEnabled()) {
            return null;
        }

        viewEvents = new ArrayList<>();

        if (rootView != null && rootView.get() != null) {
            ViewUtil.traverseViews(rootView.get(), viewTag, viewListener);
        }
        List<ClickTargetList> res = new ArrayList<>(2);

        ClickTargetList viewEvent = null;
        if (viewEvents.size() > 0) {
            viewEvent = ClickTargetList.newInstance();
            viewEvent.events = viewEvents;
            viewEvent.setPageTime(pageTime);
            viewEvent.page = pageName;
            res.add(viewEvent);
        }

        // For example, with 3 new events and 2 queued images, both go to EventExecutor and the
        // method returns null. With images only, an empty list carrying the page time and name is
        // created to hold them.
        if (pendingImages.size() > 0) {
            if (viewEvent == null) {
                viewEvent = ClickTargetList.newInstance();
                viewEvent.setPageTime(pageTime);
                viewEvent.page = pageName;
            }
            EventExecutor.getInstance().submit(viewEvent, pendingImages);
            pendingImages = new ArrayList<>();
            // the events are handed over together with the pending images
            return null;
        }

        return res;
    }

    /** The views seen on the page so far, each once (pictures without content left out: EventExecutor hashes them). */
    public ClickTargetList getPageTargets() {
        ClickTargetList list = ClickTargetList.newInstance();
        // SparseArray is read by index, which gives the targets in ascending hashCode order.
        for (int i = 0; i < viewEventsById.size(); i++) {
            list.events.add(viewEventsById.valueAt(i));
        }
        list.setPageTime(pageTime);
        list.page = pageName;
        return list;
    }

    public static ClickTarget createViewEvent(final ViewNode node) {
        ClickTarget target = new ClickTarget();
        target.path = node.path;
        // Stamped with the creation time, not the page time.
        target.time = System.currentTimeMillis();
        target.index = node.index;
        target.content = node.content;
        target.position = node.position;
        target.objectInfo = node.objectInfo;
        return target;
    }

}
