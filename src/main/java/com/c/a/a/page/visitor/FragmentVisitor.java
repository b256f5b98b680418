/*
 * Handles a ViewPager whose items are fragments. visit finds the fragment on the current page and
 * pushes its root view onto the scan stack, and flush makes the last fragment recorded during the
 * scan the visible page.
 */
package com.c.a.a.page.visitor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tracking.sdk.core.event.ClickInterceptor;
import com.tracking.sdk.core.context.TrackingContext;
import com.c.a.a.page.PageHelper;
import com.syvaria.tracking.Logger;
import com.syvaria.tracking.ViewSupportHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class FragmentVisitor implements Visitor {
    private final String tag = "TRK.FragmentVisitor";
    private List<Object> pendingFragments;

    public FragmentVisitor() {
        this.pendingFragments = new LinkedList<>();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean visit(Activity activity,Object object,Stack<View> stack) {
        Logger.logInfo(tag, "handle FragmentVisitor " + activity.toString());
        ViewPager view = (ViewPager) object;
        Object current = PageHelper.getCurrentItemObject(view);
        View childView = null;
        // Both support and framework fragments are accepted; if neither yields a view, nothing is
        // recorded and the pager subtree ends here, because visit still returns true.
        if (ViewSupportHelper.isFragment(current)) {
            Fragment fragment = ((Fragment) current);
            childView = fragment.getView();
        }
        if (current instanceof android.app.Fragment) {
            android.app.Fragment fragment = ((android.app.Fragment) current);
            childView = fragment.getView();
        }
        if (childView != null) {
            pendingFragments.add(current);
            // Pushing the fragment view continues the traversal inside the current page only, not
            // inside every page the pager keeps.
            stack.push(childView);
        }
        return true;
    }

    @Override
    public boolean flush() {
        boolean result = false;
        int pendingCount = pendingFragments.size();
        if (pendingCount > 0) {
            // The last entry is the fragment recorded most recently in the traversal.
            Object pendingFragment = pendingFragments.get(pendingCount - 1);
            if (pendingFragment != null) {
                Object currentFragment = currentPage();
                // Fragments are compared by hashCode: with current page A and pending B of
                // different hashes, A is hidden and B shown; equal hashes change nothing.
                if (currentFragment != null && pendingFragment.hashCode() != currentFragment.hashCode()) {
                    ClickInterceptor.setPageVisible(currentFragment, false);
                }
                if (currentFragment == null || pendingFragment.hashCode() != currentFragment.hashCode()) {
                    ClickInterceptor.setPageVisible(pendingFragment, true);
                }
            }
            pendingFragments.clear();
            result = true;
        }

        return result;
    }
    public Object currentPage() {
        return TrackingContext.getInstance().getCurrentPage();
    }
}
