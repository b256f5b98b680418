/*
 * Decides VIP status from the user_info preferences alone, with no network call.
 */
package com.cysano.login.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * VIP state: only what the app server said at login (user_info timeExpire, overdue), while it has not expired.
 */
public class UserManager {

    public static boolean isVip(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String timeExpire = sp.getString("timeExpire", "");
        // Any missing piece means not VIP: logged out, no expiry string, or overdue set.
        if (!sp.getBoolean("isLogin", false) || TextUtils.isEmpty(timeExpire) || sp.getBoolean("overdue", false)) {
            return false;
        }
        try {
            // The string is parsed in the device's default time zone; a string that does not fit
            // the pattern returns false through the catch.
            Date expire = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeExpire);
            return expire.getTime() > System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }
}
