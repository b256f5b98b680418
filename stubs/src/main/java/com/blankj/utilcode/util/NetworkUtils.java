// Replacement for blankj AndroidUtilCode's NetworkUtils (com.blankj:utilcode), which is not used here:
// asks ConnectivityManager (needs ACCESS_NETWORK_STATE) through the context given to Utils.init(Application).
package com.blankj.utilcode.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
