package com.syvaria.tracking;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewParent;
import com.c.a.a.page.PageHelper;

public final class FragmentUtils {
    // A fragment counts as visible only if it and every parent are visible and,
    // when hosted in a ViewPager, are the pager's current item.
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean isFragmentVisible(Fragment fragment) {
        // getParentFragment needs API 17, so below that only the fragment's own visibility is
        // checked and pager position and parents are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            while (fragment != null) {
                View view = fragment.getView();
                if ((!fragment.isVisible()) || (!ViewUtil.isDisplayed(view)))
                    return false;
                // Pager position is checked only when viewPagerAvailable is set; otherwise a fragment on
                // an off-screen pager page can still count as visible.
                if (ViewSupportHelper.viewPagerAvailable) {
                    ViewParent parent = view.getParent();
                    if ((parent instanceof ViewPager))
                        if (PageHelper.getCurrentItemObject((ViewPager) parent) != fragment)
                            return false;
                }
                // Walks up to the root fragment. Each ancestor must pass the same checks, so a
                // null argument yields true.
                fragment = fragment.getParentFragment();
            }
            return true;
        }
        return fragment.isVisible();
    }

    /**
     * Same walk for support fragments, with no API-level guard because the support Fragment always
     * has getParentFragment.
     */
    public static boolean isFragmentVisible(android.support.v4.app.Fragment fragment) {
        while (fragment != null) {
            if ((!fragment.isVisible()) || (!ViewUtil.isDisplayed(fragment.getView())))
                return false;
            if (ViewSupportHelper.viewPagerAvailable) {
                ViewParent parent = fragment.getView().getParent();
                if ((parent instanceof ViewPager))
                    if (PageHelper.getCurrentItemObject((ViewPager) parent) != fragment)
                        return false;
            }
            fragment = fragment.getParentFragment();
        }
        return true;
    }

    // True if candidate is one of fragment's ancestors.
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isChildOf(Fragment candidate, Fragment fragment) {
        // Starts at fragment's parent, so a fragment is never its own child, while a direct
        // parent does count.
        Fragment ancestor = fragment.getParentFragment();
        while (ancestor != null) {
            if (ancestor == candidate)
                return true;
            ancestor = ancestor.getParentFragment();
        }
        return false;
    }

    public static boolean isChildOf(android.support.v4.app.Fragment candidate, android.support.v4.app.Fragment fragment) {
        android.support.v4.app.Fragment ancestor = fragment.getParentFragment();
        while (ancestor != null) {
            if (ancestor == candidate)
                return true;
            ancestor = ancestor.getParentFragment();
        }
        return false;
    }
}
