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
    @TargetApi(11)
    public static boolean isFragmentVisible(Fragment paramFragment) {
        // getParentFragment needs API 17, so below that only the fragment's own visibility is
        // checked and pager position and parents are ignored.
        if (Build.VERSION.SDK_INT >= 17) {
            while (paramFragment != null) {
                View localView = paramFragment.getView();
                if ((!paramFragment.isVisible()) || (!ViewUtil.isDisplayed(localView)))
                    return false;
                // Pager position is checked only when viewPagerAvailable is set; otherwise a fragment on
                // an off-screen pager page can still count as visible.
                if (ViewSupportHelper.viewPagerAvailable) {
                    ViewParent localViewParent = localView.getParent();
                    if ((localViewParent instanceof ViewPager))
                        if (PageHelper.getCurrentItemObject((ViewPager) localViewParent) != paramFragment)
                            return false;
                }
                // Walks up to the root fragment. Each ancestor must pass the same checks, so a
                // null argument yields true.
                paramFragment = paramFragment.getParentFragment();
            }
            return true;
        }
        return paramFragment.isVisible();
    }

    /**
     * Same walk for support fragments, with no API-level guard because the support Fragment always
     * has getParentFragment.
     */
    public static boolean isFragmentVisible(android.support.v4.app.Fragment paramFragment) {
        while (paramFragment != null) {
            if ((!paramFragment.isVisible()) || (!ViewUtil.isDisplayed(paramFragment.getView())))
                return false;
            if (ViewSupportHelper.viewPagerAvailable) {
                ViewParent localViewParent = paramFragment.getView().getParent();
                if ((localViewParent instanceof ViewPager))
                    if (PageHelper.getCurrentItemObject((ViewPager) localViewParent) != paramFragment)
                        return false;
            }
            paramFragment = paramFragment.getParentFragment();
        }
        return true;
    }

    // True if paramFragment1 is one of paramFragment2's ancestors.
    @TargetApi(17)
    public static boolean isChildOf(Fragment paramFragment1, Fragment paramFragment2) {
        // Starts at paramFragment2's parent, so a fragment is never its own child, while a direct
        // parent does count.
        Fragment localFragment = paramFragment2.getParentFragment();
        while (localFragment != null) {
            if (localFragment == paramFragment1)
                return true;
            localFragment = localFragment.getParentFragment();
        }
        return false;
    }

    public static boolean isChildOf(android.support.v4.app.Fragment paramFragment1, android.support.v4.app.Fragment paramFragment2) {
        android.support.v4.app.Fragment localFragment = paramFragment2.getParentFragment();
        while (localFragment != null) {
            if (localFragment == paramFragment1)
                return true;
            localFragment = localFragment.getParentFragment();
        }
        return false;
    }
}
