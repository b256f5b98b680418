// Replacement for blankj AndroidUtilCode's AppUtils (com.blankj:utilcode), which is not used here:
// the package name of the application given to Utils.init(Application).
package com.blankj.utilcode.util;

public final class AppUtils {

    private AppUtils() {
    }

    public static String getAppPackageName() {
        return Utils.getApp().getPackageName();
    }
}
