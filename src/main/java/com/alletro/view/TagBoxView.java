/*
 * Places a box at a rect's position and size as FrameLayout params, so its parent must be a
 * FrameLayout that shares the rect's coordinate origin.
 */
package com.alletro.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A box over a tagged view, placed at the view's screen rect inside the full-screen overlay.
 */
public class TagBoxView extends View {
    public TagBoxView(Context context) {
        super(context);
    }

    public void setTagRect(Rect rect) {
        // For example, Rect(10, 20, 110, 70) gives a 100 by 50 box with a left margin of 10 and a
        // top margin of 20.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        setLayoutParams(params);
    }
}
