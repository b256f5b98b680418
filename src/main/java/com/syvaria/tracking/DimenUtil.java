/*
 * Screen helpers: converts dp to pixels, matches slash-separated view paths against wildcard
 * patterns, and reads a view's on-screen bounds.
 */
package com.syvaria.tracking;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class DimenUtil {
    public static float dpToPx(Context context, float dp) {
        // 16 dp at density 2.0 gives 32.0 px; the result is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** A pattern segment "*" matches any one segment of the path. */
    public static boolean matchXPath(String pattern, String xpath) {
        if (pattern == null || xpath == null) {
            return false;
        }
        String[] p = pattern.split("/");
        String[] x = xpath.split("/");
        if (p.length != x.length) {
            return false;
        }
        for (int i = 0; i < p.length; i++) {
            if (!"*".equals(p[i]) && !p[i].equals(x[i])) {
                return false;
            }
        }
        return true;
    }

    /** The view's bounds on the screen; a dialog's window offset is part of its screen location. */
    public static void fillRect(View view, Rect out, boolean inDialog) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // A 100x40 view at screen point (10, 200) gives the rect (10, 200, 110, 240).
        out.set(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
    }
}
