/*
 * Static entry points called from the app's listeners and show() calls. Click-like hooks build an
 * ActionEvent from the view through ViewUtil and store it with ViewUtil.releaseTargets. An
 * ImageView's click goes instead to ClickEventProcessor, together with the page's targets, so it
 * can wait for the picture's hash. Each hook first checks for SdkContext and catches every
 * Throwable.
 */
package com.tracking.sdk.aop.hook;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Toast;

import com.alletro.sdk.lib.core.SdkContext;
import com.c.a.a.page.listener.FocusListenerProxy;
import com.c.a.a.page.visitor.ViewVisitor;
import com.syvaria.tracking.ClickEventProcessor;
import com.syvaria.tracking.Logger;
import com.syvaria.tracking.ViewUtil;
import com.track.sdk.core.EventTracker;
import com.tracker.android.sdk.model.ActionEvent;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The hooks the app's listeners and show() calls report to. Each stores what happened through the SDK (a click with
 * the view's path and index, and for an ImageView the hash of its picture, copied onto the page's seen views; a shown
 * dialog, toast, time picker or popup menu). They do nothing before the SDK is started and never throw.
 */
public class TrackHook {
    /**
     * The SDK counts as started once SdkContext.getInstance returns an object.
     */
    private static boolean started() {
        return SdkContext.getInstance() != null;
    }

    /**
     * Fills path, index and content; callers overwrite index or content for their kind of event,
     * and imageHash is left null.
     */
    private static ActionEvent actionOf(View view) {
        ActionEvent event = new ActionEvent();
        event.path = ViewUtil.getPath(view);
        event.index = ViewUtil.getIndex(view);
        event.content = ViewUtil.getContent(view);
        return event;
    }

    /** An ImageView's click is stored once its picture's hash is known. */
    private static void click(View view, ActionEvent event) {
        if (view instanceof ImageView) {
            // The view is held through a WeakReference, so a pending click does not keep its view
            // reachable, and the page's targets from ViewVisitor are passed along.
            ClickEventProcessor.getInstance().processClick(new WeakReference<>(view), event,
                    ViewVisitor.getPageTargets());
        } else {
            // Other views are stored at once without a target list, so no "imp" event follows.
            ViewUtil.releaseTargets(null, event);
        }
    }

    public static void onClick(Object listener, View view) {
        try {
            if (started() && view != null) {
                click(view, actionOf(view));
            }
        } catch (Throwable e) {
            Logger.logStackTrace(e);
        }
    }

    public static void onClick(Object listener, DialogInterface dialog, int which) {
        try {
            if (started() && dialog != null) {
                ActionEvent event = new ActionEvent();
                // A dialog button has no view, so the path is the dialog's class name and the
                // index is which, the code DialogInterface passes (negative for the standard
                // buttons).
                event.path = "/" + dialog.getClass().getName();
                event.index = which;
                ViewUtil.releaseTargets(null, event);
            }
        } catch (Throwable e) {
            Logger.logStackTrace(e);
        }
    }

    public static void onItemClick(Object listener, AdapterView<?> parent, View view, int position, long id) {
        try {
            if (started() && view != null) {
                ActionEvent event = actionOf(view);
                // The adapter position replaces the view's index in its parent.
                event.index = position;
                click(view, event);
            }
        } catch (Throwable e) {
            Logger.logStackTrace(e);
        }
    }

    public static void onCheckedChanged(Object listener, CompoundButton button, boolean isChecked) {
        try {
            if (started() && button != null) {
                ActionEvent event = actionOf(button);
                // The content becomes the new state, "true" or "false", in place of the button's
                // text.
                event.content = String.valueOf(isChecked);
                ViewUtil.releaseTargets(null, event);
            }
        } catch (Throwable e) {
            Logger.logStackTrace(e);
        }
    }

    public static void onStopTrackingTouch(Object listener, SeekBar seekBar) {
        try {
            if (started() && seekBar != null) {
                ActionEvent event = actionOf(seekBar);
                // The content becomes the progress when the drag ends, such as "42".
                event.content = String.valueOf(seekBar.getProgress());
                ViewUtil.releaseTargets(null, event);
            }
        } catch (Throwable e) {
            Logger.logStackTrace(e);
        }
    }

    public static void trackFocusChange(Object listener, View view, boolean hasFocus) {
        try {
            // a scanned EditText's FocusListenerProxy has stored this change already
            if (started() && view != null && !(view.getOnFocusChangeListener() instanceof FocusListenerProxy)) {
                ViewUtil.onEditTextFocus(view);
            }
        } catch (Throwable e) {
            Logger.logStackTrace(e);
        }
    }

    /**
     * True when the owner of the call (internal name, e.g. "android/widget/Toast") is the target type or a subtype of
     * it.
     */
    public static boolean isShowHooked(String owner, String name, String desc, String target) {
        // Loads both classes through this class's loader without initialising them, and any
        // failure, such as a class the loader cannot find, gives false; for example, an app's
        // Dialog subclass checked against "android/app/Dialog" gives true.
        try {
            ClassLoader loader = TrackHook.class.getClassLoader();
            Class<?> ownerClass = Class.forName(owner.replace('/', '.'), false, loader);
            Class<?> targetClass = Class.forName(target.replace('/', '.'), false, loader);
            return targetClass.isAssignableFrom(ownerClass);
        } catch (Throwable e) {
            return false;
        }
    }

    public static void trackDialogShow(Dialog dialog) {
        show("dialog", dialog);
    }

    public static void trackToastShow(Toast toast) {
        show("toast", toast);
    }

    public static void trackTimePickerShow(TimePickerDialog dialog) {
        show("timePicker", dialog);
    }

    public static void trackPopupMenuShow(PopupMenu menu) {
        show("popupMenu", menu);
    }

    /**
     * Only the kind and the runtime class name are stored, not what the dialog or toast shows.
     */
    private static void show(String kind, Object shown) {
        try {
            if (started() && shown != null) {
                JSONObject event = new JSONObject();
                event.put("kind", kind);
                event.put("class", shown.getClass().getName());
                EventTracker.getInstance().record("show", event);
            }
        } catch (Throwable e) {
            Logger.logStackTrace(e);
        }
    }
}
