/*
 * Plain holder of one seen view; ViewUtil.saveTargets stores only its path, index, content and
 * imageHash.
 */
package com.tracker.android.sdk.model;

/**
 * A view seen on a page.
 */
public class ClickTarget {
    public String path;
    public int index;
    public String imageHash;
    public long time;
    public String content;
    public int position;
    public String objectInfo;
}
