// Replacement for blankj AndroidUtilCode's Utils (com.blankj:utilcode), which is not used here:
// holds the application context the other util classes of this package work with.
// The app's Application (VideoApplication) calls Utils.init(this) in onCreate.
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {

    private static Application sApp;

    private Utils() {
    }

    public static void init(Application app) {
        sApp = app;
    }

    /**
     * Throws when init was never called, where blankj finds the application itself.
     */
    public static Application getApp() {
        if (sApp == null) {
            throw new NullPointerException("Utils.init(Application) has not been called");
        }
        return sApp;
    }
}
