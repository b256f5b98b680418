package com.garteto.videocropped.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.cysano.login.user.UserManager;
import com.garteto.videocropped.activity.View.PaymentFailureDialog;
import com.lixiangdonewg.viewcutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DingyueActivityTest {

    @Test
    public void unpaidSubscriptionShowsThePaymentFailureDialogAndStoresNoVip() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        Utils.init(app);
        SharedPreferences userInfo = app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        userInfo.edit().putBoolean("isLogin", true).putString("loginPlatform", "WX").commit();

        DingyueActivity activity = Robolectric.setupActivity(DingyueActivity.class);
        activity.findViewById(R.id.bt_dingyue_subscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PaymentFailureDialog);
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(UserManager.isVip(app));
        assertEquals("", userInfo.getString("timeExpire", ""));
        assertEquals("", userInfo.getString("deadtime", ""));
    }
}
