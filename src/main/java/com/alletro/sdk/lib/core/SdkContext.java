package com.alletro.sdk.lib.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.alletro.view.DebugSession;
import com.c.a.a.d.exposure.LifecycleRegistrar;
import com.c.a.a.d.exposure.SdkConfig;
import com.c.a.a.page.PageObserver;
import com.syvaria.tracking.Logger;
import com.tracking.sdk.core.event.ClickInterceptor;

import java.lang.ref.WeakReference;

/**
 * The running SDK: the application, the current activity and its page name. Null until {@link #init} ran.
 */
public class SdkContext {
    private static volatile SdkContext instance;
    private final Application application;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private SdkContext(Application application) {
        this.application = application;
    }

    /**
     * Starts the SDK (once per application): its configuration and contexts, and the activity callbacks that keep
     * the current activity and page and scan each resumed activity's page. Called from Application.onCreate.
     */
    public static synchronized void init(final Application application, String accountId) {
        if (instance != null && instance.application == application) {
            return;
        }
        try {
            SdkConfig.appVersion = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
        SdkConfig.init(accountId);
        instance = new SdkContext(application);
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

    public String getPageName(Activity activity) {
        return activity == null ? null : activity.getClass().getSimpleName();
    }

    public String getDomain() {
        return application.getPackageName();
    }

    public boolean isCircleEnabled() {
        return DebugSession.getInstance().isCircleEnabled();
    }

    private class PageCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
            ClickInterceptor.setPageVisible(activity, true);
            PageObserver.observe(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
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
