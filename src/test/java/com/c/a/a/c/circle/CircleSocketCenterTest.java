/*
 * Runs the app's circle mode against a loopback WebSocket server that plays the debugger. The home
 * screen is started with circle extras, and the app connects to the address built from the
 * debugger.url property. Each test waits for the app's JSON messages gathered in received, answers
 * with tags messages through the captured socket, and inspects the floating windows the app adds:
 * the WebCircleDialog banner and the TagFloatView overlay. After each test, stop ends any
 * DebugSession still active before shutting the server, so no session or overlay reaches the next
 * test.
 */
package com.c.a.a.c.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alletro.view.DebugSession;
import com.alletro.view.FloatBaseView;
import com.alletro.view.TagFloatView;
import com.alletro.view.WebCircleDialog;
import com.garteto.videocropped.activity.VideoHomeActivity;
import com.garteto.videocropped.host.AppHost;
import com.lixiangdonewg.viewcutter.R;
import com.mellario.videocutter.AppConfig;
import com.syvaria.tracking.ThreadUtil;
import com.syvaria.tracking.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleSocketCenterTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Written on the server's listener thread while receive iterates it on the test thread, hence
     * a copy-on-write list.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Counted down once, when the app starts closing its socket; the exit check waits on it.
     */
    private final CountDownLatch closed = new CountDownLatch(1);
    /**
     * Set on the listener thread and read on the test thread, so it is volatile. It stays null
     * until the app sends its first message, which is why each test waits for a message before
     * calling debugger.send.
     */
    private volatile WebSocket debugger;
    /**
     * A template with two %s; the assertions show they become AppConfig.appId and the room number.
     * The percent-escape test replaces it before startCircleOnHome runs.
     */
    private String path = "/circle/%s/%s";

    @After
    public void stop() throws Exception {
        // DebugSession is a singleton, so a session left active here would carry over into the
        // next test.
        if (DebugSession.getInstance().isActive()) {
            DebugSession.getInstance().exit();
        }
        server.shutdown();
        System.clearProperty("debugger.url");
    }

    /** Starts the debugger stand-in (it answers "ready" with "editor_ready") and the home screen in circle mode. */
    private Activity startCircleOnHome() throws Exception {
        // The one queued response upgrades the first request to a WebSocket. It must be queued
        // before start, while the app connects during startCircleOnHome.
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                debugger = webSocket;
                received.add(text);
                // A plain substring test: any message containing the quoted word ready, such as a
                // msgId of "ready", gets the editor_ready reply.
                if (text.contains("\"ready\"")) {
                    webSocket.send("{\"msgId\":\"editor_ready\"}");
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                closed.countDown();
                // Echoing the close with the same code completes the close handshake on the app's
                // side.
                webSocket.close(code, null);
            }
        }));
        // Port 0 lets the system pick a free port; the real port is read back on the next line.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("debugger.url", "ws://127.0.0.1:" + server.getPort() + path);
        AppHost.prepare();
        // These three extras put the home screen in web circle mode for room room7.
        Intent circle = new Intent(RuntimeEnvironment.getApplication(), VideoHomeActivity.class)
                .putExtra("multiProcess", true).putExtra("multiProcessCircleType", "web")
                .putExtra("multiProcessCircleRoomNumber", "room7");
        return Robolectric.buildActivity(VideoHomeActivity.class, circle).setup().get();
    }

    @Test
    public void circleIntentSendsScreenBoxesTaggedViewAndExitClosesSocket() throws Exception {
        Activity home = startCircleOnHome();

        // takeRequest waits up to five seconds for the upgrade request; its path shows the app
        // filled the template with the app id and the room.
        assertEquals("/circle/" + AppConfig.appId + "/room7", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        JSONObject update = receive("screen_update");
        JSONObject screenSize = receive("client_info").getJSONObject("device").getJSONObject("screenSize");
        assertEquals(720, update.getInt("screenshotWidth"));
        // The screenshot is 720 wide, and its height equals the device height the app reports in
        // client_info.
        assertEquals(screenSize.getInt("h"), update.getInt("screenshotHeight"));
        // The data-URL prefix is cut off first, then the rest is Base64-decoded with default flags
        // (0) into JPEG bytes.
        byte[] jpeg = Base64.decode(update.getString("screenshot").substring("data:image/jpeg;base64,".length()), 0);
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(720, picture.getWidth());
        assertEquals(screenSize.getInt("h"), picture.getHeight());
        WebCircleDialog dialog = window(WebCircleDialog.class);
        // The banner is the dialog's first child, and its second child carries the status text.
        ViewGroup box = (ViewGroup) dialog.getChildAt(0);
        assertEquals("正在进行Web圈选...", ((TextView) box.getChildAt(1)).getText().toString());

        View grid = home.findViewById(R.id.home_grid);
        // Sends one elem tag whose pagePath names this page and whose xpath is the grid's own
        // path, so exactly one box should appear.
        debugger.send(new JSONObject().put("msgId", "tags").put("tags",
                new JSONArray().put(tag(home, "VideoHomeActivity", ViewUtil.getPath(grid)))).toString());
        final TagFloatView overlay = window(TagFloatView.class);
        // The overlay draws its boxes asynchronously, so the looper runs until the first box
        // exists.
        AppHost.idleUntil(() -> overlay.getChildCount() > 0);
        assertEquals(1, overlay.getChildCount());
        FrameLayout.LayoutParams tagBox = (FrameLayout.LayoutParams) overlay.getChildAt(0).getLayoutParams();
        int[] location = new int[2];
        grid.getLocationOnScreen(location);
        // Without this guard, a grid with zero size could match a box that was never sized.
        assertTrue(grid.getWidth() > 0);
        assertEquals(location[0], tagBox.leftMargin);
        assertEquals(location[1], tagBox.topMargin);
        assertEquals(grid.getWidth(), tagBox.width);
        assertEquals(grid.getHeight(), tagBox.height);

        // Tapping the banner opens a confirmation AlertDialog, and its positive button exits. The
        // test then waits for the socket close, an inactive session and no FloatBaseView among the
        // root windows.
        box.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> closed.getCount() == 0);
        assertFalse(DebugSession.getInstance().isActive());
        for (View root : ThreadUtil.getRootViews()) {
            assertFalse(root instanceof FloatBaseView);
        }
    }

    @Test
    public void newPageGetsScreenUpdateAndBoxesOfItsOwnTags() throws Exception {
        Activity home = startCircleOnHome();
        // Waiting for client_info also makes sure debugger has been set before send is called.
        receive("client_info");
        String grid = ViewUtil.getPath(home.findViewById(R.id.home_grid));
        // The tag for the second page uses the grid path with one segment swapped, so
        // …/DrawerLayout[0]/LinearLayout[0]/GridView… becomes …/LinearLayout[0]/RecyclerView…,
        // which the assertions below show to be the path of the list on the My videos page.
        String list = grid.replace("/DrawerLayout[0]/LinearLayout[0]/GridView", "/LinearLayout[0]/RecyclerView");
        debugger.send(new JSONObject().put("msgId", "tags").put("tags", new JSONArray()
                .put(tag(home, "VideoHomeActivity", grid)).put(tag(home, "MyVideoActivity", list))).toString());
        final TagFloatView overlay = window(TagFloatView.class);
        // Only the VideoHomeActivity tag matches the home page, so exactly one box is expected
        // here.
        AppHost.idleUntil(() -> overlay.getChildCount() == 1);

        // Storage is granted before the My videos tap; the rest of the test relies on that page
        // actually opening.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(R.id.home_Myvideo).performClick();
        Activity myVideos = AppHost.follow(home);
        // A second screen_update shows the app reported the new page. The overlay then still holds
        // one box, now placed and sized to that page's recycler.
        AppHost.idleUntil(() -> received.stream().filter(m -> m.contains("\"screen_update\"")).count() == 2);
        assertEquals(1, overlay.getChildCount());
        View recycler = myVideos.findViewById(R.id.myVideo_recycleView);
        int[] location = new int[2];
        recycler.getLocationOnScreen(location);
        FrameLayout.LayoutParams tagBox = (FrameLayout.LayoutParams) overlay.getChildAt(0).getLayoutParams();
        assertEquals(location[1], tagBox.topMargin);
        assertEquals(recycler.getHeight(), tagBox.height);
    }

    @Test
    public void addressWithAPercentEscapeOpensTheSocket() throws Exception {
        // The assertion requires %2F to reach the server unchanged while the two %s are still
        // filled in.
        path = "/circle/%s/%s?page=a%2Fb";
        startCircleOnHome();
        assertEquals("/circle/" + AppConfig.appId + "/room7?page=a%2Fb", server.takeRequest(5, TimeUnit.SECONDS).getPath());
    }

    /**
     * Builds an elem tag whose filter uses the app's package as domain, plus the given page and
     * xpath.
     */
    private static JSONObject tag(Activity activity, String page, String xpath) throws Exception {
        return new JSONObject().put("eventType", "elem").put("filter", new JSONObject()
                .put("domain", activity.getPackageName()).put("pagePath", page).put("xpath", xpath));
    }

    /**
     * Polls until some received message has the given msgId. The loop does not break, so with
     * duplicates the last match wins. Every message must parse as JSON, or the poll throws.
     */
    private JSONObject receive(final String msgId) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        AppHost.idleUntil(() -> {
            for (String message : received) {
                if (new JSONObject(message).getString("msgId").equals(msgId)) {
                    found[0] = new JSONObject(message);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Returns the first root window of the given type and fails the test if none is open.
     */
    private static <T> T window(Class<T> type) {
        for (View root : ThreadUtil.getRootViews()) {
            if (type.isInstance(root)) {
                return type.cast(root);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " window");
    }
}
