package com.cysano.paycommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.blankj.utilcode.util.Utils;
import com.cysano.login.user.UserManager;
import com.cysano.stub.ApiStubServer;
import com.mellario.videocutter.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    private ApiStubServer server;
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onLogin(String platform) {
        events.add(platform);
    }

    @Before
    public void setUp() throws Exception {
        server = ApiStubServer.start(0);
        System.setProperty("api.host", server.url());
        Utils.init((Application) RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        System.clearProperty("api.host");
        server.stop();
    }

    @Test
    public void weChatLoginFromTheDialogStoresTheUserAndPostsTheEvent() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        Activity home = Robolectric.setupActivity(AppCompatActivity.class);
        LoginManager.getInstance().showLoginDialog(home);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_wxlogin).performClick();

        // WeChat answers into <package>.wxapi.WXEntryActivity
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".wxapi.WXEntryActivity", answer.getComponent().getClassName());
        ActivityController<WXEntryActivity> entry =
                Robolectric.buildActivity(WXEntryActivity.class, new Intent(answer).setClass(app, WXEntryActivity.class)).setup();

        long end = System.currentTimeMillis() + 15000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[WX]", events.toString());
        SharedPreferences sp = app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        assertTrue(sp.getBoolean("isLogin", false));
        assertEquals("WX", sp.getString("loginPlatform", ""));
        String unionId = sp.getString("userId", "");
        assertTrue(unionId, unionId.startsWith("uo"));
        assertEquals(unionId, sp.getString("openId", ""));
        assertTrue(sp.getString("nickName", "").startsWith("微信用户"));
        assertFalse(sp.getString("accessToken", "").isEmpty());
        assertEquals("", sp.getString("timeExpire", null));
        assertFalse(UserManager.isVip(app));
        assertFalse(dialog.isShowing());
        assertTrue(entry.get().isFinishing());
    }
}
