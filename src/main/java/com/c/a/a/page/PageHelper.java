/*
 * Reads ViewPager's private item list by reflection to find the adapter object behind the page
 * being shown. getItemInfos fetches the mItems list, and the position and object fields of each
 * ViewPager$ItemInfo entry are read one by one. getCurrentItemObject matches positions against the
 * pager's current index, and isFragmentPager classifies a pager by its first entry. Reflective
 * failures are caught and become null, -1 or false.
 */
package com.c.a.a.page;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.syvaria.tracking.CollectionUtil;
import com.syvaria.tracking.Logger;
import com.syvaria.tracking.ViewSupportHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class PageHelper {
    public static Object getCurrentItemObject(ViewPager viewPager) {
        // A null list from a failed read goes through CollectionUtil.nonNull before iterating; if
        // no entry matches, null is returned.
        ArrayList itemInfos = getItemInfos(viewPager);
        for (Object itemInfo : CollectionUtil.nonNull(itemInfos)) {
            if (getItemPosition(itemInfo) == viewPager.getCurrentItem()) {
                return getItemObject(itemInfo);
            }
        }
        return null;
    }

    private static Object getItemObject(Object itemInfo) {
        Object result = null;
        try {
            Field item = Class.forName("android.support.v4.view.ViewPager$ItemInfo").getDeclaredField("object");
            item.setAccessible(true);
            result = item.get(itemInfo);
        } catch (Throwable e) {
            Logger.logDebug("TRK.PageHelper", e);
        }
        return result;
    }

    private static int getItemPosition(Object itemInfo) {
        // -1 is kept when reflection fails, which never equals a valid current index, so that
        // entry is skipped.
        int position = -1;
        try {
            Field item = Class.forName("android.support.v4.view.ViewPager$ItemInfo").getDeclaredField("position");
            item.setAccessible(true);
            position = (Integer) item.get(itemInfo);
        } catch (Throwable e) {
            Logger.logDebug("TRK.PageHelper", e);
        }
        return position;
    }

    public static boolean isFragmentPager(ViewPager viewPager) {
        ArrayList<Object> itemInfos = getItemInfos(viewPager);
        // Only entry 0 is inspected, so the whole pager counts as a fragment pager when its first
        // item is a fragment.
        if (CollectionUtil.isEmpty(itemInfos)) {
            return false;
        } else {
            Object itemObject = getItemObject(itemInfos.get(0));
            if (itemObject instanceof Fragment || ViewSupportHelper.isFragment(itemObject)) {
                return true;
            } else {
                return false;
            }
        }
    }

    private static ArrayList getItemInfos(ViewPager viewPager) {
        ArrayList<Object> result = null;
        try {
            Field item = ViewPager.class.getDeclaredField("mItems");
            item.setAccessible(true);
            result = (ArrayList<Object>) item.get(viewPager);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }
}
