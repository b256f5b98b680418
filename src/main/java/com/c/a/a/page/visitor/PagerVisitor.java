/*
 * Handles ViewPagers whose items are not fragments. visit finds the child view of the current page
 * and queues it when the pager is itself a page view, and flush switches the visible page to the
 * last queued view.
 */
package com.c.a.a.page.visitor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tracking.sdk.core.event.ClickInterceptor;
import com.tracking.sdk.core.context.TrackingContext;
import com.c.a.a.page.PageHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class PagerVisitor implements Visitor {
    private List<View> pendingViews = new LinkedList<>();

    @Override
    public boolean flush() {
        boolean result = false;
        int pendingCount = pendingViews.size();
        if (pendingCount > 0) {
            View pendingView = pendingViews.get(pendingCount - 1);
            // 消除不必要的切换
            if (pendingView != null && currentPage() != pendingView) {
                if (currentPage() != null) {
                    ClickInterceptor.setPageVisible(currentPage(), false);
                }
                ClickInterceptor.setPageVisible(pendingView, true);
                result = true;
            }
            // The queue is cleared even when no switch happened, so each scan starts empty.
            pendingViews.clear();
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean visit(Activity activity, Object object, Stack<View> stack) {
        View childView = null;
        boolean result = false;
        ViewPager view = (ViewPager) object;
        Object current = PageHelper.getCurrentItemObject(view);
        PagerAdapter adapter = view.getAdapter();
        // Returning false makes the observer push and traverse all of the pager's children itself.
        if (current == null || adapter == null) {
            return result;
        }
        // match the child view of current item
        // item can be not a view
        if (!(current instanceof View)) {
            // When the adapter item is not a view, the pager child that the adapter matches is
            // used; resetting childView leaves it null if nothing matches.
            for (int i = 0; i < view.getChildCount(); i++) {
                childView = view.getChildAt(i);
                if (adapter.isViewFromObject(childView, current)) {
                    break;
                }
                childView = null;
            }
        } else {
            childView = (View) current;
        }
        if (childView != null) {
            // The child is traversed even when it is not queued as a page.
            if (TrackingContext.getInstance().isPageView(activity, view)) {
                pendingViews.add(childView);
            }
            stack.push(childView);
            result = true;
        }
        return result;
    }

    public Object currentPage() {
        return TrackingContext.getInstance().getCurrentPage();
    }
}
