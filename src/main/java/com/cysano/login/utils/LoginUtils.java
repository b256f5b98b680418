/*
 * Static login helpers forward to LoginManager and UserManager; none keeps state of its own.
 */
package com.cysano.login.utils;

import android.content.Context;

import com.cysano.login.user.UserManager;
import com.cysano.paycommon.LoginManager;

/**
 * Login state kept in SharedPreferences {@code user_info} by LoginManager and WXEntryActivity.
 */
public class LoginUtils {

    /** Nothing to keep: LoginManager reads user_info through SPUtils, which has the application. */
    public static void init(Context context) {
    }

    public static boolean isLoggedIn() {
        return LoginManager.getInstance().isLoggedIn();
    }

    public static boolean isLoggedIn(Context context) {
        // The context is unused, so both overloads give the same answer.
        return LoginManager.getInstance().isLoggedIn();
    }

    public static void logout() {
        LoginManager.getInstance().clearLoginInfo();
    }

    /** Ads are hidden for VIP users. */
    public static boolean isHideAds(Context context) {
        // Ads therefore hide exactly while UserManager.isVip holds, and they reappear once the
        // expiry passes.
        return UserManager.isVip(context);
    }

    /** The app can be used without an account; login is asked for where it is needed. */
    public static boolean isLoginRequired(Context context) {
        // The answer is a constant false whatever the context.
        return false;
    }
}
