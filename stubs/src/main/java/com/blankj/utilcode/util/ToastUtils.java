// Replacement for blankj AndroidUtilCode's ToastUtils (com.blankj:utilcode), which is not used here:
// shows a short Toast with the application context given to Utils.init(Application).
package com.blankj.utilcode.util;

import android.widget.Toast;

public final class ToastUtils {

    private ToastUtils() {
    }

    /**
     * Unlike blankj's, this does not switch to the main thread.
     */
    public static void showShort(CharSequence text) {
        Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show();
    }
}
