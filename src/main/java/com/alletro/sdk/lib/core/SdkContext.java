/*
 * Holds the one running SDK instance and wires it into the app's activity lifecycle. init fills
 * SdkConfig, builds the instance, starts PidTracker, swaps the process Instrumentation through
 * reflection on ActivityThread, and registers PageCallbacks. Each step that can throw is logged
 * and the later steps still run. After init, PageCallbacks is the only writer of currentActivity,
 * and each resumed activity goes to ClickInterceptor, PageObserver and DebugSession in that order.
 * The fields here hold activities only weakly, so they do not keep a finished activity in memory.
 */
package com.alletro.sdk.lib.core;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import com.alletro.view.DebugSession;
import com.c.a.a.d.exposure.LifecycleRegistrar;
import com.c.a.a.d.exposure.SdkConfig;
import com.c.a.a.page.PageObserver;
import com.syvaria.tracking.Logger;
import com.syvaria.tracking.PidTracker;
import com.syvaria.tracking.ProxyInstrumentation;
import com.tracking.sdk.core.event.ClickInterceptor;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The running SDK: the application, the current activity and its page name. Null until {@link #init} ran.
 */
public class SdkContext {
    /**
     * Volatile so that a thread calling getInstance, which takes no lock, sees the instance that
     * the synchronized init published.
     */
    private static volatile SdkContext instance;
    private final Application application;
    /**
     * Starts as an empty reference, so getCurrentActivity returns null rather than throwing before
     * the first resume.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * A set view over a WeakHashMap. Membership marks an activity that already has the pre-draw
     * listener, and its entry disappears once the activity is collected.
     */
    private final Set<Activity> observed = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    private SdkContext(Application application) {
        this.application = application;
    }

    /**
     * Starts the SDK (once per application): its configuration and contexts, the process list (PidTracker), the
     * ProxyInstrumentation in place of the process's Instrumentation, and the activity callbacks that keep the current
     * activity and page, scan each resumed activity's page (again whenever its window is drawn anew, so views shown
     * later are scanned too) and enter a circle session when its intent asks. Called from Application.onCreate.
     */
    public static synchronized void init(final Application application, String accountId) {
        // The same Application object means a repeated call, and nothing is redone. A different
        // Application object gets a fresh SdkConfig and a fresh instance.
        if (instance != null && instance.application == application) {
            return;
        }
        // appVersion is a static field, so it keeps its value when SdkConfig.init below replaces
        // the instance. If the lookup fails, it keeps its previous value, which is null on a first
        // run.
        try {
            SdkConfig.appVersion = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
        SdkConfig.init(accountId);
        // Assigned before the callbacks are registered, because PageCallbacks is an inner class
        // created from this instance.
        instance = new SdkContext(application);
        PidTracker.getInstance(application);
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Field field = activityThread.getDeclaredField("mInstrumentation");
            field.setAccessible(true);
            // The instanceof check stops a second init from wrapping the proxy in another proxy.
            // The proxy is given the current Instrumentation to wrap.
            if (!(field.get(thread) instanceof ProxyInstrumentation)) {
                field.set(thread, new ProxyInstrumentation((Instrumentation) field.get(thread)));
            }
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
        LifecycleRegistrar registrar = new LifecycleRegistrar() {
            @Override
            public void registerLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
                application.registerActivityLifecycleCallbacks(callbacks);
            }
        };
        registrar.registerLifecycleCallbacks(instance.new PageCallbacks());
    }

    public static SdkContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return application;
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /**
     * For example, com.example.MainActivity gives "MainActivity". Two activities with the same
     * simple name in different packages therefore share a page name.
     */
    public String getPageName(Activity activity) {
        return activity == null ? null : activity.getClass().getSimpleName();
    }

    public String getDomain() {
        return application.getPackageName();
    }

    public boolean isCircleEnabled() {
        return DebugSession.getInstance().isActive();
    }

    private class PageCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(final Activity activity) {
            // Each resume replaces the reference, so the most recently resumed activity is always
            // the current one.
            currentActivity = new WeakReference<>(activity);
            ClickInterceptor.setPageVisible(activity, true);
            PageObserver.observe(activity);
            // before each drawing pass, not only each layout: a drawer slides its rows into view without a layout
            if (observed.add(activity)) {
                // add returns false on every later resume, so each activity gets exactly one
                // listener however often it resumes.
                activity.getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // The listener stays attached for the activity's whole life. This
                                // check stops a window that is not the current activity from
                                // rescanning on every draw. Returning true lets the draw go ahead.
                                if (getCurrentActivity() == activity) {
                                    PageObserver.observe(activity);
                                }
                                return true;
                            }
                        });
            }
            // Called on every resume. DebugSession itself decides whether to start a session or
            // only refresh a running one.
            DebugSession.getInstance().enter(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears the reference only when the destroyed activity is the current one. For
            // example, if A starts B and A is destroyed later, B stays current.
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
