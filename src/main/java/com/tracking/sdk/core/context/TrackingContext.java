/*
 * A single shared TrackingContext holds the current page only through a weak reference. It keeps
 * the registered EditTexts as keys of a WeakHashMap, so neither keeps a closed screen reachable.
 * isPageView and getPageObject search the activity's support fragments, nested ones included, and
 * on API 26 and up its framework fragments, comparing each fragment's root view with the given
 * view by identity. ClickInterceptor sets and clears the current page.
 */
package com.tracking.sdk.core.context;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.syvaria.tracking.ViewSupportHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The current page (an activity, a fragment or a pager's page view) and the EditTexts seen on screen. A view is a
 * page view when it is a ViewPager or a fragment's root view.
 */
public class TrackingContext {
    private static final TrackingContext instance = new TrackingContext();
    private WeakReference<Object> currentPage = new WeakReference<>(null);
    /**
     * Used as a weak set: the value is always TRUE, and an EditText drops out once it is garbage
     * collected.
     */
    private final Map<EditText, Boolean> editTexts = new WeakHashMap<>();

    public static TrackingContext getInstance() {
        return instance;
    }

    public synchronized void registerEditText(EditText editText) {
        editTexts.put(editText, Boolean.TRUE);
    }

    public synchronized List<EditText> getEditTexts() {
        // Returns a copy so callers can iterate while other threads register; both methods lock
        // the instance because WeakHashMap is not thread-safe.
        return new ArrayList<>(editTexts.keySet());
    }

    public boolean isPageView(Activity activity, View view) {
        return ViewSupportHelper.isViewPager(view) || getPageObject(activity, view) != null;
    }

    /** The fragment (support or framework) whose root view is view, or null. */
    public Object getPageObject(Activity activity, View view) {
        if (ViewSupportHelper.isFragmentActivity(activity)) {
            // The cast depends on ViewSupportHelper.isFragmentActivity having accepted the
            // activity; support fragments are searched before framework ones.
            Object fragment = findFragment(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), view);
            if (fragment != null) {
                return fragment;
            }
        }
        // FragmentManager.getFragments on the framework manager exists only from API 26 (O), so
        // older devices check support fragments only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
                if (fragment.getView() == view) {
                    return fragment;
                }
            }
        }
        return null;
    }

    private Fragment findFragment(List<Fragment> fragments, View view) {
        for (Fragment fragment : fragments) {
            // Null entries in the list are skipped.
            if (fragment == null) {
                continue;
            }
            if (fragment.getView() == view) {
                return fragment;
            }
            // Only added fragments have their child managers searched; the search is depth-first,
            // so a fragment's children are checked before its later siblings.
            if (fragment.isAdded()) {
                Fragment child = findFragment(fragment.getChildFragmentManager().getFragments(), view);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    public Object getCurrentPage() {
        // Returns null once the page has been cleared or garbage collected.
        return currentPage.get();
    }

    public void setCurrentPage(Object page) {
        // A new weak reference replaces the old one, and a null page clears the current page.
        currentPage = new WeakReference<>(page);
    }
}
