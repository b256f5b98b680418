/*
 * Drives a socket class handed to init entirely through reflection. The private constructor looks
 * up that class's seven-argument constructor and six methods once. openSocket then builds and
 * starts one socket instance, giving it three Runnables that fan the socket's ready, disconnect
 * and error events out to every registered listener. Messages go out only while isReady holds:
 * sendMessage forwards raw strings, while sendScreenUpdate and sendClientInfo build JSON (a base64
 * JPEG screenshot, or device and session details) and pass it to sendMessage. stop shuts the
 * socket and clears the listeners, so the next openSocket builds a fresh instance.
 */
package com.c.a.a.c.circle;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.alletro.view.DebugSession;
import com.alletro.view.ScreenshotUtil;
import com.tracker.android.sdk.core.SessionContext;
import com.c.a.a.d.exposure.SdkConfig;
import com.syvaria.tracking.Logger;
import com.syvaria.tracking.ThreadUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CircleSocketCenter {
    private static final String TAG = "GIO.CircleSocketCenter";

    /**
     * volatile so the double-checked locking in init never hands another thread a partly
     * constructed object.
     */
    private static volatile CircleSocketCenter instance;

    /**
     * Keyed by the type string given to addListener or openSocket, so a second listener with the
     * same type replaces the first.
     */
    private Map<String, CircleSocketListener> listeners;
    /**
     * Null before the first openSocket and after stop; openSocket checks it to choose between
     * building a new socket and restarting the existing one.
     */
    private Object socket;
    private Constructor socketConstructor;

    /**
     * Resolved once in the constructor from the class passed to init; that class must declare
     * these exact names and parameter lists.
     */
    private Method isInEditModeMethod;
    private Method isOpenMethod;
    private Method sendMessageMethod;
    private Method startMethod;
    private Method stopMethod;
    private Method setVersionInfoMethod;

    /**
     * Built once in the constructor and passed to every socket the constructor call creates,
     * routing its events back into this object.
     */
    private Runnable readyCallback;
    private Runnable disconnectCallback;
    private Runnable errorCallback;


    /**
     * Returns null until init has run.
     */
    public static CircleSocketCenter getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance; a later call with another class is logged and
     * otherwise ignored.
     */
    public static void init(Class clazz) {
        Logger.logError(TAG, "init");
        if (null == instance) {
            synchronized (CircleSocketCenter.class) {
                if (null == instance) {
                    instance = new CircleSocketCenter(clazz);
                }
            }
        }
    }

    public static boolean isInitialized() {
        Logger.logError(TAG, "isIinitialized");
        return instance != null;
    }

    public static boolean isReady() {
        // All four checks must pass, so sendMessage and sendClientInfo send nothing until the
        // socket reports being both open and in edit mode.
        return getInstance() != null && getInstance().socket != null && getInstance().isOpen() && getInstance().isInEditMode();
    }

    private CircleSocketCenter(Class clazz) {
        Logger.logDebug(TAG, "Socket Init");
        try {
            // Parameter order is URL, token, account id, project, then the ready, disconnect and
            // error callbacks, matching the newInstance call in openSocket.
            socketConstructor = clazz.getDeclaredConstructor(String.class, String.class, String.class, String.class, Runnable.class, Runnable.class, Runnable.class);
            // Lets the constructor be invoked even when it is not public.
            socketConstructor.setAccessible(true);

            isInEditModeMethod = clazz.getDeclaredMethod("isInEditMode");
            isOpenMethod = clazz.getDeclaredMethod("isOpen");
            sendMessageMethod = clazz.getDeclaredMethod("sendMessage", String.class);
            startMethod = clazz.getDeclaredMethod("start");
            stopMethod = clazz.getDeclaredMethod("stop");
            setVersionInfoMethod = clazz.getDeclaredMethod("setVersionInfo", String.class, String.class);

            readyCallback = new Runnable() {
                @Override
                public void run() {
                    onSocketEditReady();
                }
            };
            disconnectCallback = new Runnable() {
                @Override
                public void run() {
                    onSocketDisconnect();
                }
            };
            errorCallback = new Runnable() {
                @Override
                public void run() {
                    onSocketError();
                }
            };
            this.listeners = new HashMap<>();
        } catch (Exception e) {
            // Any missing member lands here, and the fields after the failing lookup stay unset.
            Logger.logError(TAG, "plugin 类加载错误");
        }
    }

    private void onSocketEditReady() {
        // A screen_update is sent before any listener hears of readiness.
        sendScreenUpdate();
        Logger.logDebug(TAG, "onSocketEditReadyCallBack");
        // Calls follow the HashMap's key order, not the order in which listeners were registered.
        Iterator iterator = listeners.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            listeners.get(key).onSocketEditReady();
        }

    }

    public void addListener(String type, CircleSocketListener listener) {
        Logger.logError(TAG, "addCircleSocketListener");
        this.listeners.put(type, listener);
    }

    /**
     * True only when the socket is ready and the reflective call returns; both reflection
     * exceptions are swallowed and give false.
     */
    public boolean sendMessage(String message) {
        Logger.logError(TAG, "sendMessageIn:" + message);
        boolean status = false;
        if (isReady()) {
            try {
                Logger.logDebug(TAG, "sendMessage:" + message);
                sendMessageMethod.invoke(socket, message);
                status = true;
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }

        return status;
    }

    /**
     * With no socket, this registers the listener, creates the socket with the session token and
     * account id, sets version info, and starts it. With an existing socket, it only calls start
     * again and ignores project, type and listener. Any failure shows a toast, tells the listeners
     * of a disconnect and returns false.
     */
    public boolean openSocket(String project, String socketUrl, String type, CircleSocketListener listener) {
        boolean status = false;
        if (null == socket) {
            Logger.logError(TAG, "openSocket:" + socketUrl);
            try {
                SessionContext sessionContext = SessionContext.getInstance();
                addListener(type, listener);
                // socketUrl is used as a format pattern with the account id and project, but only
                // for this log line; the constructor gets the raw string. Example: "x/%s/%s" with
                // "A1" and "P" logs "x/A1/P". A percent-escape such as %2F stays as written.
                Logger.logDebug(TAG, "openSocket:" + String.format(Locale.US, socketUrl.replaceAll("(?<!%)%(?=[0-9A-Fa-f]{2})", "%%"), sessionContext.getAccountId(), project));
                socket = socketConstructor.newInstance(socketUrl, sessionContext.getToken(), sessionContext.getAccountId(), project, readyCallback, disconnectCallback, errorCallback);
                // Version info is set before start; the SDK string here is the same literal sent
                // as sdkVersion in client_info.
                setVersionInfoMethod.invoke(socket, "2.4.1_dd30c928", SdkConfig.appVersion);
                startMethod.invoke(socket);
                status = true;
            } catch (Exception e) {
                Logger.logError(TAG, "Socket打开失败：" + e.toString());
                Toast.makeText(SessionContext.getInstance().getApplicationContext(), "Socket 打开连接失败，请刷新二维码页面重新扫码", Toast.LENGTH_SHORT).show();
                // Failure is reported to listeners as a disconnect, so they react the same way as
                // to a dropped connection.
                onSocketDisconnect();
            }
        } else {
            Logger.logError(TAG, "openSocket:invoke:" + socketUrl);
            try {
                // Restarts the socket already built, keeping its original URL, project and
                // callbacks.
                startMethod.invoke(socket);
                status = true;
            } catch (Exception e) {
                Logger.logError(TAG, "Socket打开失败：" + e.toString());
                Toast.makeText(SessionContext.getInstance().getApplicationContext(), "Socket 打开连接失败，请刷新二维码页面重新扫码", Toast.LENGTH_SHORT).show();
                onSocketDisconnect();
            }
        }
        return status;
    }

    @TargetApi(value = Build.VERSION_CODES.FROYO)
    public boolean sendScreenUpdate() {
        Logger.logError(TAG, "sendScreenUpdate:");
        boolean status = false;
        // Captures the root views as image bytes; the result is sent as a JPEG data URI.
        byte[] imageData = ScreenshotUtil.captureImage(ThreadUtil.getRootViews(), null);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("msgId", "screen_update");

            jsonObject.put("screenshotWidth", ScreenshotUtil.getScaledWidth());
            jsonObject.put("screenshotWidth", ScreenshotUtil.getScaledWidth());
            jsonObject.put("screenshotHeight", ScreenshotUtil.getScaledHeight());

            // NO_WRAP keeps the base64 text on one line, with no line breaks inside the data URI.
            String imageBase64 = Base64.encodeToString(imageData, Base64.NO_WRAP);

            jsonObject.put("screenshot", "data:image/jpeg;base64," + imageBase64);

            Logger.logDebug(TAG, "向Debugger发送 screen_update：");
            // The return value is sendMessage's result, so it is false when the socket is not
            // ready.
            status = sendMessage(jsonObject.toString());

        } catch (Exception e) {
            // Any exception while building the message leaves status false.
            Logger.logDebug(TAG, "屏幕更新失败");
        }
        return status;
    }

    /**
     * Builds and sends client_info only when the socket is ready and a DebugSession exists and is
     * active; otherwise returns false at once.
     */
    public boolean sendClientInfo() {
        Logger.logDebug(TAG, "DebuggerInit");
        boolean status;
        JSONObject jsonObject = new JSONObject();

        SdkConfig sdkConfig = SdkConfig.getInstance();
        SessionContext sessionContext = SessionContext.getInstance();
        DebugSession debugSession = DebugSession.getInstance();

        if (isReady() && debugSession != null && debugSession.isActive()) {
            try {
                jsonObject.put("msgId", "client_info");
                jsonObject.put("sdkVersion", "2.4.1_dd30c928");//sdk version
                jsonObject.put("u", sessionContext.getUserInfo().getUserId());//用户ID
                jsonObject.put("cs1", sdkConfig.getCs1());//用户自定义CS1

                // A separate try means a failure reading the SIM operator only drops locate, and
                // the rest of client_info is still sent.
                try {//local
                    JSONObject json = new JSONObject();

                    TelephonyManager manager = (TelephonyManager) SessionContext.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
                    String code = manager.getSimOperator();
                    if (!TextUtils.isEmpty(code)) {
                        // A hyphen goes after the third character, so "12345" becomes "123-45".
                        // Codes of three characters or fewer leave countryCode out, but locate is
                        // still added as an empty object.
                        if (code.length() > 3) {
                            StringBuffer buffer = new StringBuffer(code);
                            code = buffer.insert(3, '-').toString();
                            json.put("countryCode", code);
                        }
                    }
                    jsonObject.put("locate", json);
                } catch (Exception e) {
                    Logger.logError(TAG, "位置信息错误");
                }
                //design
                JSONObject deviceJsonObject = new JSONObject();
                deviceJsonObject.put("appVersion", SdkConfig.appVersion);
                deviceJsonObject.put("appChannel", sdkConfig.getChannel());
                JSONObject screenSize = new JSONObject();
                screenSize.put("w", ScreenshotUtil.getScaledWidth());
                screenSize.put("h", ScreenshotUtil.getScaledHeight());
                deviceJsonObject.put("screenSize", screenSize);
                //phone
                deviceJsonObject.put("os", "Android");
                // The numeric API level, not the release name.
                deviceJsonObject.put("osVersion", Build.VERSION.SDK_INT);
                deviceJsonObject.put("deviceBrand", Build.BRAND);
                deviceJsonObject.put("deviceType", Build.TYPE);
                deviceJsonObject.put("deviceModel", Build.MODEL);
                jsonObject.put("device", deviceJsonObject);
                //client_info
                jsonObject.put("page", sessionContext.getPageName());

                // With org.json, putting null removes the key, so referralPage does not appear in
                // the message.
                jsonObject.put("referralPage", null);

                jsonObject.put("ppl", sessionContext.getPeopleVariables());

                // pvar is added only when the session has a context; ppl and evar are added either
                // way.
                if (sessionContext.getContext() != null) {
                    jsonObject.put("pvar", sessionContext.getPageVariables());
                }

                jsonObject.put("evar", sessionContext.getEventVariables());

                Logger.logDebug(TAG, "向Debugger发送 client_info：");
                status = sendMessage(jsonObject.toString());

            } catch (Exception e) {
                // Any failure while building the JSON makes the method return false.
                e.printStackTrace();
                Logger.logDebug(TAG, "DebuggerInit 失败:" + e.getMessage());
                status = false;
            }
        } else {
            status = false;
        }
        return status;
    }


    /**
     * False when there is no socket or the reflective call throws; the cast unboxes the Boolean
     * the socket returns.
     */
    public boolean isOpen() {
        boolean status = false;
        if (null == socket) {
            return status;
        }
        try {
            status = (boolean) isOpenMethod.invoke(socket);
        } catch (Exception e) {

        }
        return status;
    }

    public boolean isInEditMode() {
        boolean result = false;
        try {
            // Invoking on a null socket throws and is caught, so the result is false before any
            // socket exists.
            result = (boolean) isInEditModeMethod.invoke(socket);
        } catch (Exception e) {
        }

        return result;
    }

    public void stop() {
        Logger.logDebug(TAG, "stop");
        try {
            // Only when a socket exists: it is stopped, dropped and its listeners cleared, so a
            // later openSocket must register a listener again, which it does through its own
            // argument. If stop throws, the socket and listeners are kept.
            if (null != socket) {
                stopMethod.invoke(socket);
                socket = null;
                listeners.clear();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Also called directly by openSocket when opening fails.
     */
    public void onSocketDisconnect() {
        Logger.logDebug(TAG, "onSocketDisconnectCallback");
        Iterator iterator = listeners.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            listeners.get(key).onSocketDisconnect();
        }
    }


    /**
     * Runs through the error callback the socket was given.
     */
    public void onSocketError() {
        Logger.logDebug(TAG, "onSocketErrorCallback");
        Iterator iterator = listeners.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            listeners.get(key).onSocketError();
        }
    }
}
