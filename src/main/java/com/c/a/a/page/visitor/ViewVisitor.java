/*
 * visit only records the activity and wraps EditText focus listeners. flush does the real work for
 * the last recorded activity and then clears the mark, so a flush with no visit since the last one
 * returns false. The ExposureTracker is static and shared by all ViewVisitor instances. It is
 * rebuilt only when flush meets a different activity than last time, which keeps views already
 * stored on that page from being stored again.
 */
package com.c.a.a.page.visitor;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.alletro.sdk.lib.core.SdkContext;
import com.c.a.a.d.exposure.ExposureTracker;
import com.c.a.a.page.listener.FocusListenerProxy;
import com.syvaria.tracking.ViewUtil;
import com.tracker.android.sdk.model.ClickTargetList;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Stack;

/**
 * Notes the activity whose views were scanned; on flush, stores the views newly seen on its page (one
 * ExposureTracker per activity, so each view is stored once). An EditText visited gets a FocusListenerProxy (in front
 * of its own listener), so its focus changes are stored.
 */
public class ViewVisitor implements Visitor {
    private WeakReference<Activity> scannedRef;
    private WeakReference<Activity> trackedRef;
    /**
     * Static, so getPageTargets reads whichever tracker any instance built last.
     */
    private static ExposureTracker exposureTracker;

    /** The views seen so far on the page scanned last (a click copies its picture's hash onto them); null before. */
    public static ClickTargetList getPageTargets() {
        return exposureTracker == null ? null : exposureTracker.getPageTargets();
    }

    @Override
    public boolean visit(Activity activity, Object object, Stack<View> stack) {
        scannedRef = new WeakReference<>(activity);
        // The instanceof check stops a second wrap when the same EditText is visited on each scan.
        // The proxy is given the existing listener, which may be null.
        if (object instanceof EditText && !(((View) object).getOnFocusChangeListener() instanceof FocusListenerProxy)) {
            ((View) object).setOnFocusChangeListener(new FocusListenerProxy(((View) object).getOnFocusChangeListener()));
        }
        return false;
    }

    @Override
    public boolean flush() {
        Activity activity = scannedRef == null ? null : scannedRef.get();
        // Cleared so that each round of visits is flushed only once.
        scannedRef = null;
        if (activity == null) {
            return false;
        }
        // Compared by identity. A collected activity makes trackedRef.get return null, which
        // forces a new tracker.
        if (trackedRef == null || trackedRef.get() != activity) {
            String page = SdkContext.getInstance().getPageName(activity);
            exposureTracker = new ExposureTracker(page, System.currentTimeMillis(), activity.getWindow().getDecorView(), null);
            trackedRef = new WeakReference<>(activity);
        }
        List<ClickTargetList> lists = exposureTracker.collectPageEvents();
        if (lists == null) {
            return false;
        }
        for (ClickTargetList list : lists) {
            ViewUtil.saveTargets(list);
        }
        // True only when collectPageEvents returned at least one list.
        return !lists.isEmpty();
    }
}
