/*
 * Overrides three methods of BaseSplashAdActivity: VideoHomeActivity as the next screen, the
 * launch_image drawable, and the login requirement, which LoginUtils decides with this activity as
 * its Context.
 */
package com.garteto.videocropped.constans;

import android.content.Context;

import com.cysano.common.BaseSplashAdActivity;
import com.cysano.login.utils.LoginUtils;
import com.lixiangdonewg.viewcutter.R;
import com.garteto.videocropped.activity.VideoHomeActivity;

public class SplashAdActivity extends BaseSplashAdActivity {

    @Override
    public Class getNextActivityClass() {
        return VideoHomeActivity.class;
    }

    @Override
    public int getLaunchImageResId() {
        return R.drawable.launch_image;
    }

    @Override
    public boolean isLoginRequired() {
        return LoginUtils.isLoginRequired((Context) this);
    }
}
