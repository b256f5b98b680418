/*
 * A mutable holder whose public fields are set directly by callers; hasIndex tells whether index
 * was set, since an int has no unset value.
 */
package com.alletro.sdk.lib.model;

import android.view.View;

/**
 * A view (or a tag's filter for views): its path, text and index.
 */
public class TrackEvent {
    public String xpath;
    public String content;
    public int index;
    public boolean hasIndex;
    public View view;
    public boolean inDialog;
}
