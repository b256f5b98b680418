/*
 * Plain stand-in for the Pangle ad SDK's ad loader com.bytedance.sdk.openadsdk.TTAdNative.
 * A reward video load answers at once on the main thread with an ad for the slot, or with an error when the device has
 * no network or the slot has no code id. No ad server is called.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class TTAdNative {

    public static final int ERROR_NO_CODE_ID = -1;
    public static final int ERROR_NETWORK = -2;

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    TTAdNative() {
    }

    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo network = ((ConnectivityManager) TTAdSdk.appContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    listener.onError(ERROR_NETWORK, "network unavailable");
                    return;
                }
                String codeId = adSlot.getCodeId();
                if (codeId == null || codeId.isEmpty()) {
                    listener.onError(ERROR_NO_CODE_ID, "no code id in the ad slot");
                    return;
                }
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot));
                listener.onRewardVideoCached();
            }
        });
    }
}
