/*
 * Detects at class load which optional view and fragment classes are on the classpath, and wraps
 * instanceof checks so each is only evaluated when its flag says the class was found. The static
 * block sets the availability flags, and each is* method tests its flag first. Separately,
 * detectRecyclerSubclass is fed candidate classes; the first whose name contains "RecyclerView"
 * and that declares a child-position method somewhere up its superclass chain is recorded, along
 * with that method. getChildPosition then calls the method reflectively on views of exactly that
 * class.
 */
package com.syvaria.tracking;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewSupportHelper {
    /**
     * Set only when SwipeRefreshLayout loads; stays null otherwise.
     */
    public static Class swipeRefreshLayoutClass;
    /**
     * The one class getChildPosition handles, compared by exact class, so its own subclasses do
     * not match.
     */
    private static Class recyclerSubclass;
    /**
     * Set by findPositionMethodClass and invoked by getChildPosition on instances of
     * recyclerSubclass.
     */
    private static Method childPositionMethod;
    private static Method layoutManagerMethod;
    /**
     * Most flags start true and are cleared in the static block when a class is missing;
     * swipeRefreshAvailable and recyclerSubclassFound start false and are set only on success.
     */
    public static boolean recyclerViewAvailable = true;
    public static boolean childPositionMethodAvailable = true;
    public static boolean viewPagerAvailable = true;
    public static boolean recyclerSubclassFound = false;
    public static boolean swipeRefreshAvailable = false;
    public static boolean webViewAvailable = true;
    public static boolean alertDialogAvailable = true;
    public static boolean fragmentActivityAvailable=true;
    public static boolean fragmentAvailable=true;

    static {
        try {
            // Only checks that the method exists: a missing class clears both flags, while a class
            // without the method clears only childPositionMethodAvailable.
            Class.forName("android.support.v7.widget.RecyclerView").getDeclaredMethod("getChildAdapterPosition", View.class);
        } catch (ClassNotFoundException e) {
            recyclerViewAvailable = false;
            childPositionMethodAvailable = false;
        } catch (NoSuchMethodException e) {
            childPositionMethodAvailable = false;
        }

        try {
            swipeRefreshLayoutClass = Class.forName("android.support.v4.widget.SwipeRefreshLayout");
            swipeRefreshAvailable = true;
        } catch (ClassNotFoundException e) {
        }

        try {
            Class.forName("android.support.v4.view.ViewPager");
        } catch (ClassNotFoundException e) {
            viewPagerAvailable = false;
        }

        try {
            Class.forName("com.tencent.smtt.sdk.WebView");
        } catch (ClassNotFoundException e) {
            webViewAvailable = false;
        }
        try {
            // Only this lookup and the two fragment lookups below log the missing class.
            Class.forName("android.support.v7.app.AlertDialog");
        } catch (ClassNotFoundException e) {
            alertDialogAvailable = false;
            Logger.logStackTrace(e);
        }
        try {
            Class.forName("android.support.v4.app.FragmentActivity");
        } catch (ClassNotFoundException e) {
            fragmentActivityAvailable = false;
            Logger.logStackTrace(e);
        }
        try {
            Class.forName("android.support.v4.app.Fragment");
        } catch (ClassNotFoundException e) {
            fragmentAvailable = false;
            Logger.logStackTrace(e);
        }
    }

    public static int getChildPosition(View parent, View child) {
        try {
            // With no subclass recorded, recyclerSubclass is null, no view class equals it, and
            // the result is -1.
            if (parent.getClass() == recyclerSubclass) {
                // The reflective result is unboxed to int; errors thrown inside the call are
                // logged and also give -1.
                return (int) childPositionMethod.invoke(parent, child);
            }
        } catch (IllegalAccessException e) {
            Logger.logStackTrace(e);
        } catch (InvocationTargetException e) {
            Logger.logStackTrace(e);
        }
        return -1;
    }

    /**
     * Walks from the given class up the superclass chain, stopping before ViewGroup, and returns
     * the first class that declares getChildAdapterPosition or getChildPosition, or null.
     * getDeclaredMethod only sees methods declared on that exact class, which is why the walk is
     * needed.
     */
    private static Class<?> findPositionMethodClass(Class<?> recyclerClass){
        Class<?> declaringClass=null;
        while (recyclerClass!=null && !recyclerClass.equals(ViewGroup.class)){
            try {
                childPositionMethod=recyclerClass.getDeclaredMethod("getChildAdapterPosition", View.class);
            } catch (NoSuchMethodException e) {
            }
            // The older method name is tried only when the newer one is not declared at this
            // level.
            if (childPositionMethod==null){
                try {
                    childPositionMethod=recyclerClass.getDeclaredMethod("getChildPosition", View.class);
                } catch (NoSuchMethodException e) {
                }
            }
            if (childPositionMethod!=null){
                declaringClass=recyclerClass;
                break;
            }
            recyclerClass=recyclerClass.getSuperclass();
        }
        return declaringClass;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void detectRecyclerSubclass(Class<?> possibleSubclass, String className) {

        // Runs only until one subclass is found, only for names containing "RecyclerView", and
        // skips the support RecyclerView itself when it is available, since isRecyclerView already
        // covers it by instanceof. A class named MyRecyclerView passes;
        // android.support.v7.widget.RecyclerView with the library present does not.
        if ((!recyclerViewAvailable || !possibleSubclass.equals(RecyclerView.class)) && !recyclerSubclassFound && className.contains("RecyclerView")) {
            try {
                Class<?> declaringClass=findPositionMethodClass(possibleSubclass);
                if (declaringClass!=null && childPositionMethod!=null) {
                    // getLayoutManager is looked up on the class that declared the position
                    // method; if it is missing, NoSuchMethodException is logged and no subclass is
                    // recorded.
                    layoutManagerMethod = declaringClass.getDeclaredMethod("getLayoutManager");
                    recyclerSubclass = possibleSubclass;
                    recyclerSubclassFound = true;
                }
            } catch (NoSuchMethodException e) {
                Logger.logStackTrace(e);
            } catch (NullPointerException e){
                Logger.logStackTrace(e);
            }

        }
    }

    public static boolean isRecyclerView(Object view) {
        // True for the support RecyclerView or its subclasses via instanceof, or for exactly the
        // recorded subclass.
        return (recyclerViewAvailable && view instanceof RecyclerView) || (recyclerSubclassFound && view.getClass() == recyclerSubclass);
    }

    public static boolean isViewPager(Object view) {
        return viewPagerAvailable && view instanceof ViewPager;
    }

    public static boolean isSwipeRefreshLayout(Object object) {
        return swipeRefreshAvailable && object instanceof SwipeRefreshLayout;
    }

    public static boolean isWebView(Object object) {
        return webViewAvailable && object instanceof WebView;
    }

    public static boolean isFragmentActivity(Object object){
        return fragmentActivityAvailable && object instanceof FragmentActivity;
    }

    public static boolean isFragment(Object object){
        return fragmentAvailable && object instanceof Fragment;
    }
}
