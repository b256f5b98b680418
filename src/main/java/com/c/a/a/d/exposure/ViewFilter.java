/*
 * classify maps a window's root view to one of the three int constants, judging first by the
 * view's class and then by its WindowManager layout type.
 */
package com.c.a.a.d.exposure;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alletro.view.FloatBaseView;

/**
 * Sorts window root views: an activity's window, a dialog or popup of the app, or a window to leave out (the SDK's
 * overlays and system windows such as toasts).
 */
public class ViewFilter {
    public static final int NORMAL = 0;
    public static final int DIALOG = 1;
    public static final int IGNORE = 2;
    private static final ViewFilter instance = new ViewFilter();

    public static ViewFilter getInstance() {
        return instance;
    }

    public int classify(View root) {
        // Checked before the window type, because the SDK adds its own overlays as
        // TYPE_APPLICATION, which would otherwise count as DIALOG.
        if (root instanceof FloatBaseView) {
            return IGNORE;
        }
        ViewGroup.LayoutParams params = root.getLayoutParams();
        // A root without window layout params, for example one not attached as a window, counts as
        // NORMAL.
        if (!(params instanceof WindowManager.LayoutParams)) {
            return NORMAL;
        }
        int type = ((WindowManager.LayoutParams) params).type;
        if (type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
            return NORMAL;
        }
        // For example, TYPE_APPLICATION (2) or a sub-window such as a popup (1000 to 1999) is
        // DIALOG, while TYPE_TOAST (2005) falls through to IGNORE.
        if (type < WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
            return DIALOG;
        }
        return IGNORE;
    }
}
