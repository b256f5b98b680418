/*
 * Process-wide setup: onCreate stores the instance for getInstance, then initializes Utils,
 * SdkContext, RewardAdManager and FacebookInitializer in that order. It passes AppConfig.appId
 * where needed and the app_name string to the reward ads.
 */
package com.garteto.videocropped;

import android.app.Application;

import com.alletro.sdk.lib.core.SdkContext;
import com.blankj.utilcode.util.Utils;
import com.cysano.ad.RewardAdManager;
import com.lixiangdonewg.viewcutter.R;
import com.mellario.facebookinit.FacebookInitializer;
import com.mellario.videocutter.AppConfig;

/**
 * The app's Application: keeps its instance and starts what the screens expect to be started.
 */
public class VideoApplication extends Application {

    private static VideoApplication instance;

    public static VideoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set before the SDK calls, so getInstance is non-null for anything they
        // trigger; before onCreate it returns null.
        instance = this;
        Utils.init(this);
        SdkContext.init(this, AppConfig.appId);
        RewardAdManager.INSTANCE.initSdk(this, AppConfig.appId, getString(R.string.app_name), false);
        FacebookInitializer.initialize(this);
    }
}
