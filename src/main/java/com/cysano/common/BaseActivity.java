/*
 * A screen opts in to the banner by overriding getAdContainer. With the default null container,
 * initCommon and setupAd do nothing. The three hooks are empty for subclasses to override, and the
 * listener passes each banner callback to them with its module code unchanged.
 */
package com.cysano.common;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.cysano.login.utils.LoginUtils;
import com.cysano.xiaomiad.BannerAd;

/**
 * Common base of the app's screens. A screen that hosts a banner returns its container from
 * getAdContainer(); setupAd() (or initCommon()) loads the banner there for users who see ads and
 * reports its progress through onAdLoaded / onAdShown / onAdFailed with the banner's module code.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Module code of the banner, the one the screens test to hide its close button.
     */
    public static final int BANNER_MODULE = 9;

    /**
     * The view the banner goes into; null when the screen has none.
     */
    public ViewGroup getAdContainer() {
        return null;
    }

    /**
     * Start-up shared by the screens: the banner.
     */
    public void initCommon() {
        setupAd();
    }

    /**
     * Loads the banner into getAdContainer(), unless the screen has none or the user is ad-free.
     */
    public void setupAd() {
        ViewGroup container = getAdContainer();
        // Either condition skips the load entirely, so none of the hooks is called.
        if (container == null || LoginUtils.isHideAds(this)) {
            return;
        }
        // The calls are qualified with BaseActivity.this because the anonymous listener has
        // methods of the same names, and an unqualified call would recurse into the listener.
        BannerAd.load(this, container, BANNER_MODULE, new BannerAd.Listener() {
            @Override
            public void onAdLoaded(int module) {
                BaseActivity.this.onAdLoaded(module);
            }

            @Override
            public void onAdFailed(int module) {
                BaseActivity.this.onAdFailed(module);
            }

            @Override
            public void onAdShown(int module) {
                BaseActivity.this.onAdShown(module);
            }
        });
    }

    public void onAdLoaded(int module) {
    }

    public void onAdFailed(int module) {
    }

    public void onAdShown(int module) {
    }
}
