package com.cysano.login.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysano.login.user.UserManager;

/**
 * Login state kept in SharedPreferences {@code user_info} by LoginManager and WXEntryActivity.
 */
public class LoginUtils {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isLoggedIn() {
        return isLoggedIn(appContext);
    }

    public static boolean isLoggedIn(Context context) {
        return prefs(context).getBoolean("isLogin", false);
    }

    /** Clears the keys LoginManager.clearLoginInfo clears. */
    public static void logout() {
        prefs(appContext).edit()
                .putString("timeExpire", "")
                .putBoolean("isR", false)
                .putBoolean("overdue", false)
                .putString("accessToken", "")
                .putString("userId", "")
                .putBoolean("isLogin", false)
                .putString("openId", "")
                .putString("mobile", "")
                .putString("password", "")
                .apply();
    }

    /** Ads are hidden for VIP users. */
    public static boolean isHideAds(Context context) {
        return UserManager.isVip(context);
    }

    /** The app can be used without an account; login is asked for where it is needed. */
    public static boolean isLoginRequired(Context context) {
        return false;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }
}
