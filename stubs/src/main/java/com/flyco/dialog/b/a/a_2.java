// Replacement for FlycoDialog's BaseDialog (com.flyco.dialog.widget.base.BaseDialog, here under the
// obfuscated name its one subclass VipGuideDialog extends), which is not used here: a title-less Dialog
// whose content comes from a(), set up by b() before it shows, sized to a share of the screen.
package com.flyco.dialog.b.a;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class a_2<T extends a_2<T>> extends Dialog {

    // Shares of the screen width/height; 0 leaves the size to the content.
    private float widthScale = 1f;
    private float heightScale;

    public a_2(Context context) {
        super(context);
    }

    /** Makes the content view. */
    public abstract View a();

    /** Sets up the content view before the dialog shows. */
    public abstract void b();

    /** Width as a share of the screen width. */
    @SuppressWarnings("unchecked")
    public T a(float widthScale) {
        this.widthScale = widthScale;
        return (T) this;
    }

    /** Height as a share of the screen height. */
    @SuppressWarnings("unchecked")
    public T b(float heightScale) {
        this.heightScale = heightScale;
        return (T) this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(a());
        b();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int width = widthScale == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (dm.widthPixels * widthScale);
        int height = heightScale == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (dm.heightPixels * heightScale);
        getWindow().setLayout(width, height);
    }
}
