// Replacement for the X5 WebView of Tencent's TBS SDK (com.tencent.smtt.sdk), which is not used here:
// the system WebView under that name (the tracking code only tests for it by class and instanceof).
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The TBS class is a FrameLayout that wraps its core, but this one is itself a system WebView.
 */
public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
