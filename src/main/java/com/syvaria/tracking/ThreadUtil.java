/*
 * Reads the framework's hidden list of window root views from WindowManagerGlobal by reflection
 * and returns a copy as an array; getViews makes the same call.
 */
package com.syvaria.tracking;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The root views of the app's windows (WindowManagerGlobal's list), oldest window first.
 */
public class ThreadUtil {
    public static View[] getRootViews() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Method getInstance = global.getMethod("getInstance");
            Object instance = getInstance.invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            // Copying into a new ArrayList before toArray keeps the returned array apart from the
            // framework's list, which changes as windows open and close.
            List<View> list = new ArrayList<>((List<View>) views.get(instance));
            return list.toArray(new View[0]);
        } catch (Throwable e) {
            Logger.logStackTrace(e);
            return new View[0];
        }
    }

    public static View[] getViews() {
        return getRootViews();
    }
}
