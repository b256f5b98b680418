// Replacement for blankj AndroidUtilCode's ActivityUtils (com.blankj:utilcode), which is not used here:
// starts activities from a given activity or, for a bare Intent, from the application context
// given to Utils.init(Application) as a new task.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.content.Intent;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static void startActivity(Activity activity, Class<?> clz) {
        activity.startActivity(new Intent(activity, clz));
    }

    /**
     * Always launches from the application, not from the top activity as blankj does.
     */
    public static void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getApp().startActivity(intent);
    }
}
