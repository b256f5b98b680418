/*
 * A single-method callback, called once per reported view with that view's TrackEvent.
 */
package com.alletro.sdk.lib.model;

/**
 * Told of each view found by ViewUtil.traverse.
 */
public interface TagUpdateListener {
    void onTagUpdate(TrackEvent event);
}
