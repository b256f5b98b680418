/*
 * Wraps the ad SDK so a caller can start it, load one reward video ad and then show it. Calls need
 * the order initSdk, loadRewardVideo, then showRewardVideo after onAdLoaded has fired. The shared
 * INSTANCE keeps the SDK manager, the native loader and the one pending ad between those calls.
 * Load results and playback events go to the caller's AdCallback, and all other events are only
 * logged. Showing uses up the pending ad, so each load gives one show.
 */
package com.cysano.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * 初始化SDK，加载并
 * 展示激励视频广告
 */
public class RewardAdManager {

    /**
     * Set by initSdk. loadRewardVideo builds its native loader from it.
     */
    private TTAdManager adManager;
    /**
     * Created on the first load after initSdk and reused for later loads, so it stays bound to the
     * Context passed in that first call.
     */
    private TTAdNative adNative;
    /**
     * The loaded ad waiting to be shown. It is set in onRewardVideoAdLoad and cleared by
     * showRewardVideo, so it holds one ad at a time, and a second load before showing replaces it.
     */
    private TTRewardVideoAd rewardVideoAd;
    /**
     * Lets the download-started message be logged once per run of onDownloadActive progress calls,
     * until onIdle resets it.
     */
    private boolean downloading = false;

    /**
     * Created eagerly and shared by callers, so init, load and show all see the same manager,
     * loader and pending ad.
     */
    public static final RewardAdManager INSTANCE = new RewardAdManager();

    /**
     * 初始化SDK，
     * @param application
     * @param appId 穿山甲给的应用id
     * @param appName 应用名称
     * @param isDebug 是否开启调试
     */
    public void initSdk(Application application,String appId,String appName,boolean isDebug) {
        //SDK初始化
        TTAdSdk.init(application,
                new TTAdConfig.Builder()
                        .appId(appId)
                        .useTextureView(false) //使用SurfaceView播放视频广告
                        .appName(appName)
                        .titleBarTheme(TTAdConstant.TITLE_BAR_THEME_DARK)
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                        .debug(isDebug) //是否开启调试日志
                        .directDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI, TTAdConstant.NETWORK_STATE_3G) //允许直接下载的网络状态集合
                        .supportMultiProcess(false)//是否支持多进程，true支持
                        .build());
        // Only the first call fetches the manager. Later calls still run TTAdSdk.init again but
        // keep the existing adManager.
        if(adManager == null){
            adManager = TTAdSdk.getAdManager();
        }
    }

    /**
     * 加载激励广告
     * @param context
     * @param codeId
     * @param orientation
     * @param adCallback
     */
    public void loadRewardVideo(Context context,String codeId,int orientation, final AdCallback adCallback){
        // adManager stays null until initSdk has run, and then no loader is created here. So
        // initSdk must come before any load.
        if(adNative == null && adManager != null){
            adNative = adManager.createAdNative(context);
        }

        // The reward name and amount are fixed here for every code id, while the orientation comes
        // from the caller.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setOrientation(orientation)//期望视频的播放方向
                .build();
        //请求广告
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            // The caller gets only the message text. The numeric error code is just dropped.
            @Override
            public void onError(int code, String message) {
                Log.i("http",message);
                adCallback.onAdError(message);
            }

            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
            @Override
            public void onRewardVideoCached() {
                // Caching is only logged. onAdLoaded fires earlier, in onRewardVideoAdLoad, so a
                // caller that shows at once does not wait for the local cache.
                Log.i("http","rewardVideoAd video cached");
            }

            //视频广告素材加载到，如title,视频url等，此时显示的广告信息还不是广告视频
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                Log.i("http","rewardVideoAd loaded");
                // Replaces any earlier ad that was loaded but not yet shown.
                rewardVideoAd = ttRewardVideoAd;
                // Of these events, only video complete, video error and reward verify reach the
                // AdCallback. Show, bar click, close and skip are only logged, so the caller is
                // not told when the user closes or skips the ad.
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.i("http","rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.i("http","rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.i("http","rewardVideoAd close");
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        adCallback.onVideoComplete();
                        Log.i("http", "rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {
                        adCallback.onVideoError();
                        Log.i("http", "rewardVideoAd error");
                    }


                    //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Log.i("http","verify:"+ rewardVerify+" amount:"+ rewardAmount+" name:"+rewardName);
                        // The verify flag is passed on unchanged, so the caller has to check
                        // rewardVerify before granting anything.
                        adCallback.onRewardVerified(rewardVerify, rewardAmount, rewardName);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.i("http","rewardVideoAd has onSkippedVideo");
                    }
                });

                // Download progress for app-install ads is only logged, and the caller is never
                // notified.
                rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        downloading = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!downloading) {
                            downloading = true;
                            Log.i("http", "下载中，点击下载区域暂停");
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.i("http","下载暂停，点击下载区域继续");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.i("http","下载失败，点击下载区域重新下载");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.i("http","下载完成，点击下载区域重新下载");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.i("http","安装完成，点击下载区域打开");
                    }
                });
                // Told once the ad and its listeners are set, so a showRewardVideo call made
                // directly inside onAdLoaded shows this ad.
                adCallback.onAdLoaded();
            }
        });
    }

    /**
     * 展示激励广告
     * @param activity
     */
    public void showRewardVideo(Activity activity) {
        // A null ad means either no load has finished yet or the last loaded ad was already shown.
        // In that case the toast asks the user to check the network.
        if (rewardVideoAd != null) {
            //在获取到广告后展示
            rewardVideoAd.showRewardVideoAd(activity);
            // Clearing the ad here means a second call shows the toast instead of playing the same
            // ad again.
            rewardVideoAd = null;
        } else {
           Toast toast = Toast.makeText(activity, "请检查网络状态！", Toast.LENGTH_SHORT);
           toast.show();
           // The toast is reported to TrackHook only when TrackHook says Toast.show is hooked.
           if (com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
               com.tracking.sdk.aop.hook.TrackHook.trackToastShow(toast);
           }
        }
    }
}
