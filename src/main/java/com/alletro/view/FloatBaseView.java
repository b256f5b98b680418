/*
 * A marker base class: ViewFilter tests for it first and leaves out any window whose root extends
 * it.
 */
package com.alletro.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the SDK's floating overlay windows (left out of screenshots).
 */
public class FloatBaseView extends FrameLayout {
    public FloatBaseView(Context context) {
        super(context);
    }
}
