/*
 * Holds the targets seen on one page, with the page's name and time; ViewUtil.saveTargets stores
 * it as one "imp" event.
 */
package com.tracker.android.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The views seen on one page.
 */
public class ClickTargetList {
    public List<ClickTarget> events;
    public String page;
    public long pageTime;

    /**
     * Use newInstance rather than the constructor to get an empty events list instead of a null
     * one.
     */
    public static ClickTargetList newInstance() {
        ClickTargetList list = new ClickTargetList();
        list.events = new ArrayList<>();
        return list;
    }

    public void setPageTime(long pageTime) {
        this.pageTime = pageTime;
    }
}
