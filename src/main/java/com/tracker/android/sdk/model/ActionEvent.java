/*
 * Plain holder filled by TrackHook and stored by ViewUtil.releaseTargets as a click event;
 * imageHash stays null unless it is set.
 */
package com.tracker.android.sdk.model;

/**
 * A click on a view: its path and index, its text and, for an ImageView, the hash of its picture.
 */
public class ActionEvent {
    public String path;
    public int index;
    public String content;
    public String imageHash;
}
