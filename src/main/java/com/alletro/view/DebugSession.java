/*
 * A singleton that drives a circle session from activity resumes and socket callbacks. enter
 * starts a session from the intent extras and opens the socket with this object as its listener.
 * onSocketEditReady then builds the tag overlay. setTags may arrive before or after that and is
 * stored either way. exit is reached from the dialog's confirmation or from a socket disconnect or
 * error. It tears down the windows and clears the state, so a later intent can start a new
 * session.
 */
package com.alletro.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.alletro.sdk.lib.model.TagMessage;
import com.c.a.a.c.circle.CircleSocketCenter;
import com.c.a.a.c.circle.CircleSocketListener;
import com.c.a.a.c.circle.DebuggerSocket;
import com.c.a.a.d.exposure.SdkConfig;
import com.syvaria.tracking.WindowUtil;
import com.tracking.sdk.core.user.UserInfo;

import java.util.List;

/**
 * State of a circle (debugger) session: whether one is active and its kind (token or room circle). A session is
 * entered when an activity is started with the circle extras (those ProxyInstrumentation writes): it opens the
 * debugger socket at SdkConfig's address, shows WebCircleDialog, then, once the debugger is ready, sends client_info
 * and shows the tag overlay. Leaving it stops the socket and removes both windows.
 */
public class DebugSession implements CircleSocketListener {
    /**
     * Created eagerly when the class loads.
     */
    private static final DebugSession instance = new DebugSession();
    private boolean active;
    private String circleType;
    private boolean tokenCircle;
    private boolean roomCircle;
    private String roomNumber;
    private WebCircleDialog dialog;
    private TagFloatView tagView;
    /**
     * The last tags received. They are kept so that every page resumed later in the session can be
     * given them again.
     */
    private List<TagMessage> tags;

    public static DebugSession getInstance() {
        return instance;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * An alias of isActive.
     */
    public boolean isCircleEnabled() {
        return isActive();
    }

    public String getCircleType() {
        return circleType;
    }

    public boolean isTokenCircle() {
        return tokenCircle;
    }

    public boolean isRoomCircle() {
        return roomCircle;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    /**
     * Enters a circle session when the resumed activity was started with the circle extras (once per intent). In a
     * running session, a resumed page gets the last tags and is sent as a screen update once its views are laid out.
     */
    public void enter(Activity activity) {
        Intent intent = activity.getIntent();
        // The refresh runs before the entry check below, so every resume during a session with an
        // overlay is refreshed. The posted Runnable reads the tags field when it runs, not when it
        // is posted, so tags that arrive in between are the ones shown.
        if (active && tagView != null) {
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    setTags(tags);
                    CircleSocketCenter.getInstance().sendScreenUpdate();
                }
            });
        }
        // Stops here on a second resume while active, or when the intent lacks "multiProcess" set
        // to true.
        if (active || intent == null || !intent.getBooleanExtra("multiProcess", false)) {
            return;
        }
        // getIntent returns the same Intent object on a later resume of this activity. Removing
        // the extra makes that resume skip entry.
        intent.removeExtra("multiProcess");
        active = true;
        circleType = intent.getStringExtra("multiProcessCircleType");
        tokenCircle = intent.hasExtra("multiProcessCricleToken");
        // A token takes precedence: an intent carrying both extras gives a token circle with
        // roomCircle false, though roomNumber is still read.
        roomCircle = !tokenCircle && intent.hasExtra("multiProcessCircleRoomNumber");
        roomNumber = intent.getStringExtra("multiProcessCircleRoomNumber");
        if (tokenCircle) {
            UserInfo.getInstance().setUser(intent.getStringExtra("multiProcessCricleToken"),
                    intent.getStringExtra("multiProcessCircleUserid"));
        }
        ScreenshotUtil.initMetrics();
        dialog = new WebCircleDialog(activity);
        // A wrap-content application window at the top of the screen. NOT_TOUCH_MODAL passes
        // touches outside it to the app, and NOT_FOCUSABLE leaves key focus with the activity.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        WindowUtil.getInstance().addView(dialog, params);
        dialog.showPreparing();
        CircleSocketCenter.init(DebuggerSocket.class);
        // The socket is keyed by the room number for a room circle, otherwise by the circle type.
        CircleSocketCenter.getInstance().openSocket(roomCircle ? roomNumber : circleType,
                SdkConfig.getInstance().getDebuggerUrl(), "circle", this);
    }

    /** Shows the tags the debugger sent over the current page. */
    public void setTags(List<TagMessage> tags) {
        // Stored even while there is no overlay, so tags that arrive early are applied by the next
        // refresh in enter.
        this.tags = tags;
        if (tagView != null) {
            tagView.setTags(tags);
        }
    }

    /** Leaves the session: stops the socket and removes the dialog and the tag overlay. */
    public void exit() {
        // circleType, the circle flags and roomNumber are not reset here. The next entry
        // overwrites them.
        active = false;
        CircleSocketCenter.getInstance().stop();
        removeWindow(tagView);
        removeWindow(dialog);
        tagView = null;
        dialog = null;
        tags = null;
    }

    private static void removeWindow(View view) {
        // A view with no parent was never added or is already removed, so it is skipped.
        // removeViewImmediate removes the window synchronously.
        if (view != null && view.getParent() != null) {
            ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(view);
        }
    }

    @Override
    public void onSocketEditReady() {
        // The overlay is created with the dialog's context and as the same window type as the
        // dialog.
        dialog.showRunning();
        CircleSocketCenter.getInstance().sendClientInfo();
        tagView = new TagFloatView(dialog.getContext());
        tagView.setFloatType(WindowManager.LayoutParams.TYPE_APPLICATION);
        tagView.show();
    }

    @Override
    public void onSocketDisconnect() {
        // A disconnect and an error end the session in the same way.
        exit();
    }

    @Override
    public void onSocketError() {
        exit();
    }
}
