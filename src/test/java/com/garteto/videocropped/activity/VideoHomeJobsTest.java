/*
 * Tests the home screen's jobs on a device whose DCIM/Camera holds one generated clip; launch
 * creates the clip, can grant storage, and starts the app through AppHost. Remaining uses are set
 * and read through PrefsUtils under video_count. A grid tap either asks for storage, shows a hint
 * or count dialog, or starts PhotoSelectorActivity with a type one higher than the tile position.
 * Drawer entries, the QQ and rating entries, the update prompt and music search are checked
 * through the intents the activity starts, the toasts it shows and the analytics events it logs.
 */
package com.garteto.videocropped.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysano.adadapter.util.PrefsUtils;
import com.cysano.common.feedback.activity.FeedbackInputActivity;
import com.cysano.common.feedback.activity.WenJuanActivity;
import com.cysano.common.update.UpdateManager;
import com.garteto.videocropped.constans.SplashAdActivity;
import com.garteto.videocropped.dialog.CountHintDialog;
import com.garteto.videocropped.dialog.GetCountDialog;
import com.garteto.videocropped.dialog.HintDialog;
import com.garteto.videocropped.host.AppHost;
import com.garteto.videocropped.host.DeviceHost;
import com.garteto.videocropped.video_editer.MyVideoActivity;
import com.garteto.videocropped.video_selector.PhotoSelectorActivity;
import com.lixiangdonewg.viewcutter.R;
import com.tendcloud.tenddata.TCAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** The home screen's jobs, from the launcher, on a clip the user has. */
@RunWith(RobolectricTestRunner.class)
public class VideoHomeJobsTest {

    /**
     * The order matches the grant-result array that the denial test passes to
     * onRequestPermissionsResult.
     */
    private static final String[] STORAGE = { WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE };
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tilesOpenThePickerWithTheirTypeOnceStorageIsGranted() throws Exception {
        VideoHomeActivity home = launch(false);
        tap(home, 2);
        // Without storage, the tap only requests permission with code 1001; Robolectric records
        // that request as a started ACTION_REQUEST_PERMISSIONS activity, and no picker follows.
        assertEquals(1001, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(app).grantPermissions(STORAGE);
        PrefsUtils.putValue(app, "video_count", 8);
        // With uses available and isShowHint set, each tap opens the picker at once, as the loop
        // asserts.
        PrefsUtils.putValue(app, "isShowHint", true);
        for (int position = 0; position < 8; position++) {
            tap(home, position);
            Intent picker = shadowOf(home).getNextStartedActivity();
            assertEquals(PhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
            // The type is the position plus one, so tile 0 gives type 1 and tile 7 gives type 8;
            // loadType is the literal VEDIO.
            assertEquals(position + 1, picker.getIntExtra("type", 0));
            assertEquals("VEDIO", picker.getStringExtra("loadType"));
            assertEquals(Collections.emptyList(), picker.getStringArrayListExtra("selectedPaths"));
        }
        // All eight openings leave the count at 8, so opening the picker spends no use.
        assertEquals(8, PrefsUtils.getValue(app, "video_count", 0));
        tap(home, 7);
        assertTrue(AppHost.follow(home) instanceof PhotoSelectorActivity);
    }

    @Test
    public void deniedForGoodLeadsToTheSettingsDialog() throws Exception {
        VideoHomeActivity home = launch(false);
        tap(home, 4);
        // Both permissions are reported denied; the next tap then shows the ask_permission dialog,
        // and its positive button opens this app's details in Settings.
        home.onRequestPermissionsResult(1001, STORAGE, new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
        tap(home, 4);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.ask_permission), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + home.getPackageName(), settings.getDataString());
    }

    @Test
    public void noUsesOfferARewardVideoThatAddsOneThenTheCountDialogOpensCrop() throws Exception {
        VideoHomeActivity home = launch(true);
        // No uses are set, so the tap shows the HintDialog and starts nothing.
        tap(home, 0);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof HintDialog);
        assertNull(shadowOf(home).getNextStartedActivity());
        hint.findViewById(R.id.fbt_watch_video).performClick();
        // Watching the reward video raises the count from 0 to 1 and closes the hint. getValue
        // returns an object, hence equals.
        AppHost.idleUntil(() -> PrefsUtils.getValue(app, "video_count", 0).equals(1));
        assertFalse(hint.isShowing());

        tap(home, 0);
        Dialog count = ShadowDialog.getLatestDialog();
        assertTrue(count instanceof CountHintDialog);
        // With one use left, the tap shows the count dialog, and its go button starts type 1 and
        // closes it.
        assertEquals("本月剩余使用次数1次", ((TextView) count.findViewById(R.id.tv_count)).getText().toString());
        count.findViewById(R.id.fbt_todo).performClick();
        assertEquals(1, shadowOf(home).getNextStartedActivity().getIntExtra("type", 0));
        assertFalse(count.isShowing());
    }

    @Test
    public void dontRemindMakesTheNextMergeTapToastAndOpenDirectly() throws Exception {
        VideoHomeActivity home = launch(true);
        PrefsUtils.putValue(app, "video_count", 2);
        tap(home, 1);
        Dialog count = ShadowDialog.getLatestDialog();
        // Ticking "don't remind" and closing starts nothing; later taps then show the count as a
        // toast and open the picker with no dialog.
        count.findViewById(R.id.cb_not_hint).performClick();
        count.findViewById(R.id.fbt_close).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        tap(home, 1);
        assertEquals("本月剩余使用次数2次", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(home).getNextStartedActivity().getIntExtra("type", 0));
        // The latest dialog is still the one from the first tap, so no new dialog opened.
        assertEquals(count, ShadowDialog.getLatestDialog());
    }

    @Test
    public void vipUserSkipsTheCount() throws Exception {
        // A login with an expiry in 2999 makes the user VIP, so the tap opens the picker and no
        // dialog is ever created.
        app.getSharedPreferences("user_info", 0).edit().putBoolean("isLogin", true)
                .putString("timeExpire", "2999-01-01 00:00:00").commit();
        VideoHomeActivity home = launch(true);
        tap(home, 0);
        assertEquals(1, shadowOf(home).getNextStartedActivity().getIntExtra("type", 0));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void countPanelShowsTheCount() throws Exception {
        VideoHomeActivity home = launch(true);
        home.findViewById(R.id.rl_get_count).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GetCountDialog);
        // With no uses, the panel says they are used up; after the count is set to 1, a second tap
        // shows the remaining count.
        assertEquals("本月的免费次数已用完", ((TextView) dialog.findViewById(R.id.tv_top)).getText().toString());

        PrefsUtils.putValue(app, "video_count", 1);
        home.findViewById(R.id.rl_get_count).performClick();
        TextView top = ShadowDialog.getLatestDialog().findViewById(R.id.tv_top);
        assertEquals("本月剩余使用次数1次", top.getText().toString());
    }

    @Test
    public void rewardLoaderRetriesAfterAnErrorWithAGrowingDelay() throws Exception {
        // EVENTS is static and shared across tests, so it is cleared before counting.
        TCAgent.EVENTS.clear();
        // With no network, the reward load launch starts fails at once and logs one 视频错误 event.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch(true);
        assertEquals(1, Collections.frequency(TCAgent.EVENTS, "视频错误"));
        // The clock moves 2000, then 3800, then 200 ms. The second error comes within the first
        // 2000 ms, but the third only between 3800 and 4000 ms after that, so the wait grows after
        // each error.
        idleFor(2000);
        assertEquals(2, Collections.frequency(TCAgent.EVENTS, "视频错误"));
        idleFor(3800);
        assertEquals(2, Collections.frequency(TCAgent.EVENTS, "视频错误"));
        idleFor(200);
        assertEquals(3, Collections.frequency(TCAgent.EVENTS, "视频错误"));
    }

    @Test
    public void drawerEntriesOpenTheirPages() throws Exception {
        VideoHomeActivity home = launch(true);
        home.findViewById(R.id.home_more).performClick();
        // Advances the clock past the drawer's opening animation.
        idleFor(1000);
        DrawerLayout drawer = home.findViewById(R.id.home_drawer);
        drawer.computeScroll(); // the frame Robolectric does not draw moves the sliding drawer
        idleFor(100);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        home.findViewById(R.id.home_vip).performClick();
        // The VIP entry uses startActivityForResult, so it is read from the for-result queue.
        assertEquals(DingyueActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertStarted(home, R.id.home_pinglun, FeedbackInputActivity.class);
        assertStarted(home, R.id.home_Myvideo, MyVideoActivity.class);
        TCAgent.EVENTS.clear();
        // Opening the daily-reward page logs exactly one event, checked against the cleared list.
        assertStarted(home, R.id.meirifuli, EventAdAvtivity.class);
        assertEquals(Collections.singletonList("首页-侧滑栏手动推啊广告"), new ArrayList<>(TCAgent.EVENTS));
        home.findViewById(R.id.wenjuanLayout).performClick();
        assertEquals("https://www.wenjuan.com/s/Z7vuqad/", shadowOf(home).getNextStartedActivity().getStringExtra("url"));
        home.findViewById(R.id.privateLayout).performClick();
        assertEquals("http://privacy.example/moreapps/privacy_policy/policy_en.html", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void qqAndRateNeedTheirApps() throws Exception {
        VideoHomeActivity home = launch(true);
        home.findViewById(R.id.qqLayout).performClick();
        assertEquals("本机未安装QQ应用", ShadowToast.getTextOfLatestToast());
        // Before QQ is installed and before any activity handles market: links, both entries only
        // toast and start nothing.
        home.pingfenClick(null);
        assertEquals("没有应用商店", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        // Registers an activity with a VIEW/DEFAULT filter for the market scheme, so the rating
        // intent resolves.
        ComponentName market = new ComponentName("com.android.vending", "Market");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(market);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(market, filter);
        home.findViewById(R.id.qqLayout).performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1", shadowOf(home).getNextStartedActivity().getDataString());
        // Rating opens the market details link for this app's package.
        home.pingfenClick(null);
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void loginEntryOpensTheChooserOrSaysLoggedIn() throws Exception {
        VideoHomeActivity home = launch(true);
        home.findViewById(R.id.loginLayout).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.iv_wxlogin) != null);
        // Once isLogin is set, the same entry only toasts instead of opening the chooser.
        app.getSharedPreferences("user_info", 0).edit().putBoolean("isLogin", true).commit();
        home.findViewById(R.id.loginLayout).performClick();
        assertEquals("您已登录！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFreshStartShowsTheNewerVersionThatOpensItsDownload() throws Exception {
        // These properties describe a newer published version, code 2 named 2.0, with its download
        // address.
        System.setProperty("published.versionCode", "2");
        System.setProperty("published.versionName", "2.0");
        System.setProperty("published.downloadUrl", "http://127.0.0.1/app.apk");
        try {
            AppHost.prepare();
            SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
            // Waits until UpdateManager has seen the newer version, then idles 2000 ms for the
            // splash to hand over to home.
            AppHost.idleUntil(UpdateManager::hasNewVersion);
            idleFor(2000);
            VideoHomeActivity home = (VideoHomeActivity) AppHost.follow(splash);
            assertEquals("版本更新 2.0", ((TextView) home.findViewById(R.id.new_version)).getText().toString());
            home.findViewById(R.id.newVersionItme).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleFor(100);
            assertEquals("http://127.0.0.1/app.apk", shadowOf(home).getNextStartedActivity().getDataString());
        } finally {
            // Cleared in finally, so later tests see no newer version.
            System.clearProperty("published.versionCode");
            System.clearProperty("published.versionName");
            System.clearProperty("published.downloadUrl");
        }
    }

    @Test
    public void musicSearchTypedWhileTheLibraryLoadsHoldsOnceLoaded() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        for (String name : new String[] { "song.m4a", "beep.m4a" }) {
            // Writes two one-second sine-tone files with ffmpeg, so exactly one name matches song.
            DeviceHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=1", new File(dir, name).getPath());
        }
        AppHost.prepare();
        // resumed, not yet idled: the load's result still waits for the main thread
        MusicLibraryActivity library = Robolectric.buildActivity(MusicLibraryActivity.class).create().start().resume().get();
        ((TextView) library.findViewById(R.id.music_seachEdit)).setText("song");
        RecyclerView list = library.findViewById(R.id.musicLibraryRecycler);
        AppHost.idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private VideoHomeActivity launch(boolean granted) throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        // The clip is in place before launch, so the home screen finds it at start.
        DeviceHost.makeClip(new File(camera, "home.mp4"), 320, 240, 2);
        if (granted) {
            // Granting happens before prepare and launch, so the activity sees storage allowed
            // from creation.
            shadowOf(app).grantPermissions(STORAGE);
        }
        AppHost.prepare();
        VideoHomeActivity home = (VideoHomeActivity) AppHost.launch();
        // Lets the startup work posted within 100 ms run before the test taps anything.
        idleFor(100);
        return home;
    }

    private static void tap(VideoHomeActivity home, int position) {
        GridView grid = home.findViewById(R.id.home_grid);
        // Clicks with a freshly inflated tile view rather than the on-screen child; position and
        // id are both the index.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static void assertStarted(Activity home, int entry, Class<?> screen) {
        home.findViewById(entry).performClick();
        assertEquals(screen.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
