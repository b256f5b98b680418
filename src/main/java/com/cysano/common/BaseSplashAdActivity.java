/*
 * onCreate shows the launch image full-screen, schedules afterSplash after SPLASH_MILLIS (1.5 s)
 * and starts the update check. afterSplash either moves on at once or registers for the login
 * event and shows LoginManager's dialog. The login event then dismisses the dialog and moves on.
 * Subclasses give the next screen, the image and whether login is required.
 */
package com.cysano.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.cysano.common.update.UpdateManager;
import com.cysano.paycommon.LoginManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Splash screen: starts the version check, shows the launch image for a moment, asks for login first
 * when the app requires it and nobody is logged in, then starts the next screen and finishes.
 */
public abstract class BaseSplashAdActivity extends AppCompatActivity {

    private static final long SPLASH_MILLIS = 1500;

    /**
     * Created while the activity is constructed on the main thread, so the delayed Runnable runs
     * on the main looper.
     */
    private final Handler handler = new Handler();

    public abstract Class getNextActivityClass();

    public abstract int getLaunchImageResId();

    public abstract boolean isLoginRequired();

    private final Runnable afterSplash = new Runnable() {
        @Override
        public void run() {
            if (isLoginRequired() && !LoginManager.getInstance().isLoggedIn()) {
                // Registering only in this branch means a login event posted before the splash
                // ends does not reach onLogin.
                EventBus.getDefault().register(BaseSplashAdActivity.this);
                LoginManager.getInstance().showLoginDialog(BaseSplashAdActivity.this);
            } else {
                goNext();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView launchImage = new ImageView(this);
        launchImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        launchImage.setImageResource(getLaunchImageResId());
        setContentView(launchImage);
        handler.postDelayed(afterSplash, SPLASH_MILLIS);
        UpdateManager.checkUpdate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending Runnable stops a screen closed during the wait from later starting
        // the next screen.
        handler.removeCallbacks(afterSplash);
        // The screen is registered only if the login branch ran.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** A login finished (LoginManager posts the platform). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(String loginPlatform) {
        // Accepts a login on any platform.
        LoginManager.getInstance().dismissLoginDialog();
        goNext();
    }

    private void goNext() {
        startActivity(new Intent(this, getNextActivityClass()));
        finish();
    }
}
