/*
 * Sets up and drives the app under Robolectric for the tests and for AppStart. prepare starts the
 * loopback server once, points "api.host" at it, empties FileProvider's root cache and installs
 * DeviceHost's media. It must run before launch or openEditor. launch runs the splash out, and
 * follow builds whatever activity the last one started, so screens are walked in order. idleUntil
 * alternates looper idling with real sleeps so that background work such as ffmpeg can finish.
 */
package com.garteto.videocropped.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.cysano.stub.ApiStubServer;
import com.garteto.videocropped.constans.SplashAdActivity;
import com.lixiangdonewg.viewcutter.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric as a device would: the loopback server stand-in behind api.host, the media provider
 * and media data (DeviceHost), the launcher activity followed to the screen it opens. Used by the start and the tests.
 */
public final class AppHost {

    /**
     * One server serves the whole JVM; it is started on the first prepare and kept afterwards.
     */
    private static ApiStubServer server;

    private AppHost() {
    }

    /** Starts the loopback server once and points the app's HTTP client at it; installs the device's media part. */
    public static void prepare() throws Exception {
        if (server == null) {
            // Port 0 lets the server take any free port, and its URL is read back afterwards.
            server = ApiStubServer.start(0);
        }
        // The property is set on every call, not only on the first start.
        System.setProperty("api.host", server.url());
        // FileProvider keeps its roots across tests, and each test has another external storage folder
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        DeviceHost.install(RuntimeEnvironment.getApplication());
    }

    /** Launches the launcher activity, lets the splash run out and returns the activity it starts, set up. */
    public static Activity launch() {
        ActivityController<SplashAdActivity> splash = Robolectric.buildActivity(SplashAdActivity.class).setup();
        // Two seconds of looper time let the splash's delayed start of the next screen fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return follow(splash.get());
    }

    /** Starts, set up, the activity that {@code from} started last. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        // This consumes the last start, and `from` must have started one; with none, the component
        // lookup fails on null.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // The class is loaded from the intent's component name and built with that same
            // intent, so extras reach it.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the app, taps home tile {@code type} (3-8: 1 and 2 may ask for a free use first), picks {@code clip}, taps next; returns the editor. */
    public static Activity openEditor(int type, String clip) throws Exception {
        Activity home = launch();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        GridView tiles = home.findViewById(R.id.home_grid);
        // Tile numbers are 1-based, and the grid positions are 0-based.
        tiles.performItemClick(tiles.getAdapter().getView(type - 1, null, tiles), type - 1, type - 1);
        Activity picker = follow(home);
        GridView videos = picker.findViewById(R.id.gv_photos);
        idleUntil(() -> videos.getAdapter() != null);
        for (int i = 0; i < videos.getAdapter().getCount(); i++) {
            // Only an exact path match is tapped.
            if (clip.equals(videos.getAdapter().getItem(i))) {
                videos.getAdapter().getView(i, null, videos).performClick();
            }
        }
        picker.findViewById(R.id.btn_next).performClick();
        return follow(picker);
    }

    /** Runs the main looper until the condition holds (work such as ffmpeg runs on other threads), at most 60 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, because the awaited work runs on real threads.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // 100 ms of looper time runs posted callbacks, and the 20 ms real sleep gives worker
            // threads time to post them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
