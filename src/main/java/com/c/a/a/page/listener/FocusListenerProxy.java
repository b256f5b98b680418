/*
 * Wraps an existing focus listener so EditText focus changes are reported to ViewUtil before the
 * wrapped listener receives the same call.
 */
package com.c.a.a.page.listener;

import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;

import com.syvaria.tracking.Logger;
import com.syvaria.tracking.ViewUtil;

public class FocusListenerProxy implements OnFocusChangeListener {
    private OnFocusChangeListener delegate;

    public FocusListenerProxy(OnFocusChangeListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Logger.logInfo("TRK.focListenerProxy", v.toString());
        if (v instanceof EditText) {
            ViewUtil.onEditTextFocus(v);
        }
        // A null delegate is allowed; then only the tracking side effects run.
        if (delegate != null) {
            delegate.onFocusChange(v, hasFocus);
        }
    }
}
