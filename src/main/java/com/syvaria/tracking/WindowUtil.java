/*
 * A single shared instance adds a view as a window. It uses the window manager of SdkContext's
 * current activity, or that of the view's own context when no activity is current.
 */
package com.syvaria.tracking;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.alletro.sdk.lib.core.SdkContext;

/**
 * Adds the SDK's overlay windows, through the current activity's window manager when there is one.
 */
public class WindowUtil {
    private static final WindowUtil instance = new WindowUtil();

    public static WindowUtil getInstance() {
        return instance;
    }

    public void addView(View view, WindowManager.LayoutParams params) {
        Activity activity = SdkContext.getInstance().getCurrentActivity();
        // Falling back to the view's context lets the call work when no activity is current;
        // nothing here catches exceptions that WindowManager.addView throws.
        Context context = activity != null ? activity : view.getContext();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
    }
}
