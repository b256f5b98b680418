/*
 * Exercises login, logout and VIP from the home screen's drawer after setUp launches the app
 * through AppHost. Every platform test opens the chooser with tap and then waits in assertLoggedIn
 * until the user_info preferences show a login and the chooser has closed. Outcomes are read back
 * from three places: those preferences, the drawer's login text, and the latest dialog or toast.
 * The failure test points api.host at a port that nothing listens on, and it puts the old host
 * back before any assertion can fail.
 */
package com.garteto.videocropped.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cysano.ad.AdCallback;
import com.cysano.ad.RewardAdManager;
import com.cysano.common.AccountLoginActivity;
import com.cysano.login.user.UserManager;
import com.garteto.videocropped.host.AppHost;
import com.lixiangdonewg.viewcutter.R;
import com.mellario.videocutter.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

/** Login, logout and VIP from the home screen's drawer, with the loopback server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The launched home screen; every helper finds its views here.
     */
    private Activity home;
    /**
     * The user_info preferences; the app writes login state to them, and the tests read and seed
     * them.
     */
    private SharedPreferences user;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        home = AppHost.launch();
        user = home.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    @Test
    public void weChatLogin() throws Exception {
        Dialog chooser = tap(R.id.iv_wxlogin);
        // WeChat answers into <package>.wxapi.WXEntryActivity, an alias of the app's WXEntryActivity
        Intent answer = shadowOf(home).getNextStartedActivity();
        // Checks that the login request goes to the alias class name built from the package.
        assertEquals(home.getPackageName() + ".wxapi.WXEntryActivity", answer.getComponent().getClassName());
        // Robolectric cannot build the alias itself, so the same intent is re-aimed at the real
        // class and run through setup.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer.setClass(home, WXEntryActivity.class))
                .setup().get();
        String unionId = assertLoggedIn(chooser, "WX");
        // The WeChat id is expected with a uo prefix and is also saved as openId.
        assertTrue(unionId.startsWith("uo"));
        assertEquals(unionId, user.getString("openId", ""));
        assertEquals("微信：" + user.getString("nickName", "") + "\n已登录[ID：" + unionId + "]", drawer());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatMiniProgramAnswerClosesTheEntry() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(new WXLaunchMiniProgram.Resp());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void qqLogin() throws Exception {
        String id = assertLoggedIn(tap(R.id.iv_qqlogin), "QQ");
        assertTrue(user.getString("nickName", "").startsWith("QQ用户"));
        assertEquals("QQ：" + user.getString("nickName", "") + "\n已登录[ID：" + id + "]", drawer());
    }

    @Test
    public void weiboLogin() throws Exception {
        String id = assertLoggedIn(tap(R.id.iv_wblogin), "WB");
        // The Weibo nickname ends in the last four characters of the id, so an id ending in 1234
        // gives 微博用户1234.
        assertEquals("微博：微博用户" + id.substring(id.length() - 4) + "\n已登录[ID：" + id + "]", drawer());
    }

    @Test
    public void alipayLogin() throws Exception {
        String id = assertLoggedIn(tap(R.id.iv_alilogin), "ALI");
        // The Alipay id is expected to begin with 2088.
        assertTrue(id.startsWith("2088"));
        assertEquals("支付宝\n已登录[ID：" + id + "]", drawer());
    }

    @Test
    public void accountLogin() throws Exception {
        Dialog chooser = tap(R.id.tv_acclogin);
        Activity account = AppHost.follow(home);
        assertTrue(account instanceof AccountLoginActivity);
        // The first tap has an empty number field and only gets a toast; the login happens after
        // the number is filled in.
        account.findViewById(R.id.bt_account_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) account.findViewById(R.id.et_account_mobile)).setText("13800138000");
        account.findViewById(R.id.bt_account_login).performClick();
        assertLoggedIn(chooser, "ZH");
        assertEquals("13800138000", user.getString("mobile", ""));
        assertEquals("账户\n已登录[ID：13800138000]", drawer());
        assertTrue(account.isFinishing());
    }

    @Test
    public void logoutClearsTheUserAndSaysSoWhenLoggedOut() throws Exception {
        assertLoggedIn(tap(R.id.iv_qqlogin), "QQ");
        View logout = home.findViewById(R.id.tuichudenglu);
        logout.performClick();
        // Logout resets openId and accessToken to empty strings instead of removing them; a
        // removed key would return the null default here.
        assertFalse(user.getBoolean("isLogin", true));
        assertEquals("", user.getString("openId", null));
        assertEquals("", user.getString("accessToken", null));
        assertEquals(home.getString(R.string.login_info), drawer());
        assertEquals(View.GONE, logout.getVisibility());
        assertEquals("您已退出登录！", ShadowToast.getTextOfLatestToast());
        // A second logout tap while logged out only gives a toast.
        logout.performClick();
        assertEquals("您还未登录！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vipDialogClosesAndSubscribeOpensTheVipPage() {
        Dialog vip = vipDialog();
        vip.findViewById(R.id.iv_vipclose).performClick();
        assertFalse(vip.isShowing());
        vip = vipDialog();
        vip.findViewById(R.id.tv_tovip).performClick();
        assertFalse(vip.isShowing());
        assertEquals(DingyueActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void haveAnAccountLogsInThenOffersAnotherAccountWithoutVip() throws Exception {
        Dialog vip = vipDialog();
        // Tapping "have an account" sets maybeVip, closes the VIP dialog and opens the login
        // chooser.
        vip.findViewById(R.id.rl_hasvip).performClick();
        assertTrue(user.getBoolean("maybeVip", false));
        assertFalse(vip.isShowing());
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.iv_qqlogin).performClick();
        // After a login that brings no VIP, maybeVip is cleared and a change-account dialog opens;
        // its go button leads back to the chooser.
        AppHost.idleUntil(() -> user.getBoolean("isLogin", false) && !chooser.isShowing());
        Dialog change = ShadowDialog.getLatestDialog();
        assertTrue(change.isShowing());
        assertFalse(user.getBoolean("maybeVip", true));
        assertFalse(UserManager.isVip(home));
        change.findViewById(R.id.tv_changerusergo).performClick();
        assertFalse(change.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.iv_qqlogin).isShown());
    }

    @Test
    public void postLoginVipCheckWarnsOnlyAnOverdueVip() {
        // Posting the platform name on EventBus triggers the check. A future expiry with overdue
        // false adds no dialog, keeps the user VIP and hides the ad bar.
        user.edit().putBoolean("isLogin", true).putString("loginPlatform", "QQ")
                .putString("timeExpire", "2099-01-01 00:00:00").putBoolean("overdue", false).commit();
        Dialog before = ShadowDialog.getLatestDialog();
        EventBus.getDefault().post("QQ");
        assertSame(before, ShadowDialog.getLatestDialog());
        assertTrue(UserManager.isVip(home));
        assertEquals(View.GONE, home.findViewById(R.id.rl_ad).getVisibility());

        // With a past expiry and overdue set, the warning dialog shows the date part of
        // timeExpire, 2024-05-01, and the ad bar comes back.
        user.edit().putString("timeExpire", "2024-05-01 00:00:00").putBoolean("overdue", true).commit();
        EventBus.getDefault().post("QQ");
        Dialog overdue = ShadowDialog.getLatestDialog();
        assertNotSame(before, overdue);
        assertEquals("您的VIP权益在2024-05-01已失效，为了不影响您的使用，请尽快续订！",
                ((TextView) overdue.findViewById(R.id.tv_vipoverduemsg)).getText().toString());
        assertFalse(UserManager.isVip(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_ad).getVisibility());
    }

    @Test
    public void serverOrNetworkFailingGivesTheirToasts() throws Exception {
        String host = System.getProperty("api.host");
        // Binding and then closing a server socket leaves a local port with no listener, so the
        // login request is refused and leads to toast9.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        System.setProperty("api.host", "http://127.0.0.1:" + closed.getLocalPort());
        Dialog chooser;
        try {
            chooser = tap(R.id.iv_qqlogin);
            AppHost.idleUntil(() -> ShadowToast.showedToast(home.getString(R.string.toast9)));
        } finally {
            // The old host is restored in finally, so a timeout in idleUntil cannot leave the bad
            // address for later tests.
            System.setProperty("api.host", host);
        }
        assertFalse(user.getBoolean("isLogin", false));

        // With no active network, the next attempt stops with toast6 and isLogin stays false.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        chooser.findViewById(R.id.iv_wblogin).performClick();
        AppHost.idleUntil(() -> ShadowToast.showedToast(home.getString(R.string.toast6)));
        assertFalse(user.getBoolean("isLogin", false));
    }

    @Test
    public void rewardAdShownFromItsLoadedCallbackPlaysAndRewards() {
        final boolean[] rewarded = new boolean[1];
        RewardAdManager.INSTANCE.loadRewardVideo(home, "slot", 1, new AdCallback() {
            public void onAdLoaded() {
                // showRewardVideo is called from inside the load callback; idling the main looper
                // runs the load, the show and the reward callback.
                RewardAdManager.INSTANCE.showRewardVideo(home);
            }
            public void onRewardVerified(boolean verify, int amount, String name) {
                rewarded[0] = verify;
            }
            public void onAdError(String message) {}
            public void onVideoComplete() {}
            public void onVideoError() {}
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rewarded[0]);
    }

    /** Opens the login chooser from the drawer and taps one of its entries. */
    private Dialog tap(int id) {
        home.findViewById(R.id.loginLayout).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(id).performClick();
        return chooser;
    }

    /** Waits for the login; checks it closed the chooser, opened no VIP prompt and gave no VIP; returns the user id. */
    private String assertLoggedIn(Dialog chooser, String platform) throws Exception {
        // Both conditions must hold, because the preferences can change before the chooser closes.
        AppHost.idleUntil(() -> user.getBoolean("isLogin", false) && !chooser.isShowing());
        assertEquals(platform, user.getString("loginPlatform", ""));
        // An empty timeExpire is how these tests express a login with no VIP.
        assertEquals("", user.getString("timeExpire", null));
        assertFalse(user.getString("accessToken", "").isEmpty());
        // The latest dialog is the closed chooser itself, which shows that no VIP prompt opened
        // after it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(UserManager.isVip(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tuichudenglu).getVisibility());
        return user.getString("userId", "");
    }

    private String drawer() {
        return ((TextView) home.findViewById(R.id.loginText)).getText().toString();
    }

    /** A logged-out user asks for more uses on the home screen and chooses to buy VIP. */
    private Dialog vipDialog() {
        home.findViewById(R.id.rl_get_count).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fbt_buy_vip).performClick();
        return ShadowDialog.getLatestDialog();
    }
}
