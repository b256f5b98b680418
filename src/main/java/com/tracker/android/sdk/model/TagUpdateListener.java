/*
 * Callback for ViewUtil.traverseViews, called once for each reported view, in depth-first order.
 */
package com.tracker.android.sdk.model;

/**
 * Told of each view found by ViewUtil.traverseViews.
 */
public interface TagUpdateListener {
    void onViewFound(ViewNode node);
}
