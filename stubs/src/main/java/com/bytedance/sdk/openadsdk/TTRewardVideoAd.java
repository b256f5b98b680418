/*
 * Plain stand-in for the Pangle ad SDK's com.bytedance.sdk.openadsdk.TTRewardVideoAd.
 * Showing it plays a user who watches the video through: on the main thread the listener hears onAdShow,
 * onVideoComplete, onRewardVerify(true, amount, name) with the slot's reward, then onAdClose. Nothing is downloaded.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    private final AdSlot adSlot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        // nothing is ever downloaded, so the listener is never called
    }

    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener l = listener;
        // Without a listener this stub shows nothing at all, while the Pangle SDK still plays the
        // ad and only has no one to call back.
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onAdShow();
                l.onVideoComplete();
                l.onRewardVerify(true, adSlot.getRewardAmount(), adSlot.getRewardName());
                l.onAdClose();
            }
        });
    }
}
