/*
 * Tracks fragment-backed page views found during a scan and makes one visible at flush time. visit
 * stores the latest candidate in currentRef; flush compares it with the context's current page
 * and, on a real change, hides the fragment shown before, shows the candidate and moves it into
 * previousRef.
 */
package com.c.a.a.page.visitor;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tracking.sdk.core.event.ClickInterceptor;
import com.tracking.sdk.core.context.TrackingContext;
import com.syvaria.tracking.FragmentUtils;
import com.syvaria.tracking.Logger;
import com.syvaria.tracking.ViewSupportHelper;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class FragmentTrackVisitor implements Visitor {
    private final String tag = "TRK.FragmentTrackVisitor";
    private WeakReference<Object> currentRef;
    private WeakReference<Object> previousRef;
    @Override
    public boolean flush() {
        Object currentPage = TrackingContext.getInstance().getCurrentPage();
        Object pending = currentRef == null ? null : currentRef.get();
        // Holds the fragment this visitor last made visible, read from previousRef.
        Object currentSelected = previousRef == null ? null : previousRef.get();
        boolean pass;
        // pass is true when FragmentUtils.isChildOf places the candidate under the current page of
        // the same fragment type, and then no switch happens.
        if (pending instanceof Fragment && currentPage instanceof Fragment) {
            pass = FragmentUtils.isChildOf((Fragment) pending, (Fragment) currentPage);
        } else if (pending instanceof android.app.Fragment && currentPage instanceof android.app.Fragment) {
            pass = FragmentUtils.isChildOf((android.app.Fragment) pending, (android.app.Fragment) currentPage);
        } else {
            pass = false;
        }
        if (pending != null && pending != currentSelected && currentPage != pending && !pass) {
            if (currentSelected != null) {
                ClickInterceptor.setPageVisible(currentSelected, false);
            }
            previousRef = currentRef;
            ClickInterceptor.setPageVisible(pending, true);
            currentRef = null;
            return true;
        }
        // On this path currentRef stays set, so the same candidate is reconsidered at the next
        // flush.
        return false;
    }

    @Override
    public boolean visit(Activity activity, Object object, Stack<View> stack) {
        Logger.logInfo(tag, "handle FragmentTrackVisitor " + object.getClass().getName());
        if ((previousRef == null || previousRef.get() != object)
                && (object instanceof android.app.Fragment || ViewSupportHelper.isFragment(object))) {
            currentRef = new WeakReference<>(object);
        }
        // Always true, so the page view's children are not traversed.
        return true;
    }
}
