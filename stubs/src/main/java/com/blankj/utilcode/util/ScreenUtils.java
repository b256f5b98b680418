// Replacement for blankj AndroidUtilCode's ScreenUtils (com.blankj:utilcode), which is not used here:
// the screen size in pixels from the display metrics of the context given to Utils.init(Application).
package com.blankj.utilcode.util;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * Reads display metrics, not the real display size that blankj reads.
     */
    public static int getScreenWidth() {
        return Utils.getApp().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Utils.getApp().getResources().getDisplayMetrics().heightPixels;
    }
}
