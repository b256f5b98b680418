/*
 * Wraps one OkHttp WebSocket per start/stop cycle and turns the debugger's messages into the three
 * Runnables and DebugSession tag updates. OkHttp calls the listener methods on its own threads.
 * For that reason open and editMode are volatile, and every call into app code is posted through
 * mainHandler. setVersionInfo must run before the socket opens, or the ready message lacks the
 * versions.
 */
package com.c.a.a.c.circle;

import android.os.Handler;
import android.os.Looper;

import com.alletro.sdk.lib.model.TagMessage;
import com.alletro.view.DebugSession;
import com.google.gson.Gson;
import com.syvaria.tracking.Logger;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The debugger socket CircleSocketCenter drives (give this class to CircleSocketCenter.init), on OkHttp's WebSocket.
 * The url is a pattern taking the account id and the project (a percent-escape such as %2F stays as written). Once open it sends
 * {"msgId":"ready","ai":..,"projectId":..,"token":..,"sdkVersion":..,"appVersion":..}; the debugger's
 * {"msgId":"editor_ready"} puts it in edit mode, {"msgId":"editor_quit"} ends it, and
 * {"msgId":"tags","tags":[{"eventType":"elem","filter":{..}},..]} gives DebugSession the tags to show. The callbacks
 * run on the main thread.
 */
public class DebuggerSocket extends WebSocketListener {
    private static final String TAG = "GIO.DebuggerSocket";
    private final String url;
    private final String token;
    private final String accountId;
    private final String project;
    private final Runnable onReady;
    private final Runnable onDisconnect;
    private final Runnable onError;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String sdkVersion;
    private String appVersion;
    private WebSocket webSocket;
    private volatile boolean open;
    private volatile boolean editMode;

    public DebuggerSocket(String url, String token, String accountId, String project, Runnable onReady,
                          Runnable onDisconnect, Runnable onError) {
        // A lone percent-escape is doubled so that String.format writes it back unchanged. For
        // example, ".../%s/%s?p=a%2Fb" becomes "...?p=a%%2Fb" and formats to "a%2Fb". An escape
        // that is already "%%" is left as it is.
        this.url = String.format(Locale.US, url.replaceAll("(?<!%)%(?=[0-9A-Fa-f]{2})", "%%"), accountId, project);
        this.token = token;
        this.accountId = accountId;
        this.project = project;
        this.onReady = onReady;
        this.onDisconnect = onDisconnect;
        this.onError = onError;
    }

    public void setVersionInfo(String sdkVersion, String appVersion) {
        this.sdkVersion = sdkVersion;
        this.appVersion = appVersion;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isInEditMode() {
        return editMode;
    }

    public void start() {
        // Repeated calls do nothing while a socket exists. After stop, a fresh client and socket
        // are made.
        if (webSocket == null) {
            webSocket = new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), this);
        }
    }

    public void stop() {
        if (webSocket != null) {
            // Code 1000 is a normal closure. Nulling the field lets a later start open a new
            // socket.
            webSocket.close(1000, null);
            webSocket = null;
        }
        // The flags are cleared at once, before onClosed arrives. onClosed then sees open as false
        // and posts no disconnect for a stop the app asked for itself.
        open = false;
        editMode = false;
    }

    public void sendMessage(String message) {
        // Messages sent before start or after stop are dropped without notice.
        if (webSocket != null) {
            webSocket.send(message);
        }
    }

    @Override
    public void onOpen(WebSocket socket, Response response) {
        open = true;
        try {
            JSONObject ready = new JSONObject();
            ready.put("msgId", "ready");
            ready.put("ai", accountId);
            ready.put("projectId", project);
            ready.put("token", token);
            ready.put("sdkVersion", sdkVersion);
            ready.put("appVersion", appVersion);
            socket.send(ready.toString());
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        try {
            // An unknown msgId is ignored. Bad JSON or a missing tags array lands in the catch and
            // is logged with the raw text.
            JSONObject message = new JSONObject(text);
            String msgId = message.optString("msgId");
            if ("editor_ready".equals(msgId)) {
                editMode = true;
                mainHandler.post(onReady);
            } else if ("editor_quit".equals(msgId)) {
                editMode = false;
                mainHandler.post(onDisconnect);
            } else if ("tags".equals(msgId)) {
                // Arrays.asList gives a fixed-size list. The list is final so that the posted
                // Runnable can capture it, and it reaches DebugSession on the main thread.
                final List<TagMessage> tags = Arrays.asList(
                        new Gson().fromJson(message.getJSONArray("tags").toString(), TagMessage[].class));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DebugSession.getInstance().setTags(tags);
                    }
                });
            }
        } catch (Exception e) {
            Logger.logError(TAG, "bad message: " + text);
        }
    }

    @Override
    public void onClosing(WebSocket socket, int code, String reason) {
        // Answering the peer's close with the same code completes the close handshake, after which
        // OkHttp calls onClosed.
        socket.close(code, null);
    }

    @Override
    public void onClosed(WebSocket socket, int code, String reason) {
        // A disconnect is reported only if the socket was still open. This covers a remote close,
        // but not one that follows stop.
        boolean wasOpen = open;
        open = false;
        editMode = false;
        if (wasOpen) {
            mainHandler.post(onDisconnect);
        }
    }

    @Override
    public void onFailure(WebSocket socket, Throwable t, Response response) {
        Logger.logError(TAG, "socket failure: " + t);
        open = false;
        editMode = false;
        // Posted on every failure, even one that happens before the socket ever opened.
        mainHandler.post(onError);
    }
}
