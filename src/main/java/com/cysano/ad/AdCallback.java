/*
 * Listener for reward video ad loading, playback errors and reward verification results.
 */
package com.cysano.ad;

public interface AdCallback {
    void onAdLoaded();
    void onAdError(String errorMsg);
    void onRewardVerified(boolean rewardVerify,int rewardAmount,String rewardName);
    void onVideoComplete();
    void onVideoError();
}
