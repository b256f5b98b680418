// Replacement for FlycoDialog's BaseDialog (com.flyco.dialog.widget.base.BaseDialog), which is not used here:
// a title-less Dialog whose content comes from onCreateView(), set up by setUiBeforShow() before it shows,
// sized to a share of the screen.
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    // Shares of the screen width/height; 0 leaves the size to the content.
    private float widthScale = 1f;
    private float heightScale;

    public BaseDialog(Context context) {
        super(context);
    }

    /** Makes the content view. */
    public abstract View onCreateView();

    /** Sets up the content view before the dialog shows. */
    public abstract void setUiBeforShow();

    /** Width as a share of the screen width. */
    @SuppressWarnings("unchecked")
    public T widthScale(float widthScale) {
        this.widthScale = widthScale;
        return (T) this;
    }

    /** Height as a share of the screen height. */
    @SuppressWarnings("unchecked")
    public T heightScale(float heightScale) {
        this.heightScale = heightScale;
        return (T) this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(onCreateView());
        setUiBeforShow();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int width = widthScale == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (dm.widthPixels * widthScale);
        int height = heightScale == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (dm.heightPixels * heightScale);
        getWindow().setLayout(width, height);
    }
}
