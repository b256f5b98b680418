/*
 * Two PackageManager queries: names of installed packages lacking the system flag, and whether
 * this app holds a given permission, with the check chosen by API level.
 */
package com.garteto.videocropped.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PackageUtils {
    public static List<String> getNonSystemPackageNames(Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        List<String> strings = new ArrayList<String>();
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            // FLAG_SYSTEM is one bit, so the masked value is 0 or the flag; <= 0 keeps packages
            // without it.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                strings.add(packageInfo.packageName);
            }
        }
        return strings;
    }

    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // On API 23 and up, Context.checkSelfPermission is called through reflection; any
                // exception during lookup or invocation is swallowed and the result stays false.
                Class<?> contextClass = Class.forName("android.content.Context");
                Method method = contextClass.getMethod("checkSelfPermission", String.class);
                int res = (Integer) method.invoke(context, permission);
                hasPermission = (res == PackageManager.PERMISSION_GRANTED);
            } catch (Exception ignored) {
            }
        } else {
            // Below API 23, the permission is checked against this app's own package name.
            hasPermission = (context.getPackageManager().checkPermission(permission,
                    context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        }
        return hasPermission;
    }
}
