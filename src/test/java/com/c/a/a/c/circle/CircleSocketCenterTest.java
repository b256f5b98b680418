package com.c.a.a.c.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.alletro.sdk.lib.core.SdkContext;
import com.c.a.a.d.exposure.SdkConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleSocketCenterTest {
    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView text = new TextView(this);
            text.setText("circle");
            setContentView(text);
        }
    }

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        if (CircleSocketCenter.getInstance() != null) {
            CircleSocketCenter.getInstance().stop();
        }
        server.shutdown();
    }

    @Test
    public void socketOpensToLoopbackAndSendsScreenUpdate() throws Exception {
        final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.add(text);
                if (text.contains("\"ready\"")) {
                    webSocket.send("{\"msgId\":\"editor_ready\"}");
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, null);
            }
        }));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        SdkContext.init(RuntimeEnvironment.getApplication(), "acc12345");
        Robolectric.buildActivity(HostActivity.class).setup();

        CircleSocketCenter.init(DebuggerSocket.class);
        String url = "ws://127.0.0.1:" + server.getPort() + "/circle/%s/%s";
        final boolean[] editReady = new boolean[1];
        assertTrue(CircleSocketCenter.getInstance().openSocket("proj", url, "test", new CircleSocketListener() {
            @Override
            public void onSocketEditReady() {
                editReady[0] = true;
            }

            @Override
            public void onSocketDisconnect() {
            }

            @Override
            public void onSocketError() {
            }
        }));
        String accountId = SdkConfig.getInstance().getAccountId();
        assertEquals("/circle/" + accountId + "/proj", server.takeRequest(5, TimeUnit.SECONDS).getPath());

        JSONObject update = null;
        for (int i = 0; i < 200 && update == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String message = received.poll(25, TimeUnit.MILLISECONDS);
            if (message != null && message.contains("screen_update")) {
                update = new JSONObject(message);
            }
        }
        assertNotNull(update);
        assertTrue(editReady[0]);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRealMetrics(metrics);
        assertEquals(720, update.getInt("screenshotWidth"));
        assertEquals((int) (metrics.heightPixels * (720.0 / metrics.widthPixels)), update.getInt("screenshotHeight"));
        String screenshot = update.getString("screenshot");
        assertTrue(screenshot.startsWith("data:image/jpeg;base64,"));
        byte[] jpeg = Base64.decode(screenshot.substring("data:image/jpeg;base64,".length()), Base64.DEFAULT);
        assertTrue(jpeg.length > 2);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(update.getInt("screenshotWidth"), picture.getWidth());
        assertEquals(update.getInt("screenshotHeight"), picture.getHeight());
    }
}
