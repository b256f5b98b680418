// Replacement for AVLoadingIndicatorView of the AVLoadingIndicatorView library (com.wang.avi), which is
// not used here: an indeterminate ProgressBar shown and hidden by show()/hide().
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library's view waits a minimum delay before it shows and a minimum time before it hides,
     * but here both happen at once.
     */
    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
