// Replacement for the popup-window base class of a BasePopupWindow-style library (here under the obfuscated
// name its one subclass VideoActionPopup extends), which is not served here in a form that runs. Written from
// its callers: an android.widget.PopupWindow whose content d() makes; a(View) shows it below the anchor at
// the offsets d(int)/e(int) with the show animation a() on the view e(); p() plays the dismiss animation b()
// and then closes it.
package e.a;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;

public abstract class b_2 {

    private static final long DURATION = 300;

    private final Activity activity;
    private final View contentView;
    private final PopupWindow popupWindow;
    private int offsetX;
    private int offsetY;

    public b_2(Activity activity, int width, int height) {
        this.activity = activity;
        this.contentView = d();
        this.popupWindow = new PopupWindow(contentView, width, height);
        // a tap outside or Back closes it
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }

    /** The show animation, played on e(). */
    protected abstract Animation a();

    /** The dismiss animation, played on e() before the window closes. */
    protected abstract Animation b();

    /** The popup's visible panel; e() unless a subclass names another. */
    public View c() {
        return e();
    }

    /** Makes the popup's content view (called once, from the constructor). */
    public abstract View d();

    /** The view the show and dismiss animations run on. */
    public abstract View e();

    /** A view of the content by id. */
    public View c(int id) {
        return contentView.findViewById(id);
    }

    /** Inflates a layout for d(). */
    protected View b(int layoutId) {
        return LayoutInflater.from(activity).inflate(layoutId, null);
    }

    /** The content view. */
    public View k() {
        return contentView;
    }

    /** Horizontal offset from the anchor's left edge for a(View). */
    public void d(int x) {
        offsetX = x;
    }

    /** Vertical offset from the anchor's bottom edge for a(View). */
    public void e(int y) {
        offsetY = y;
    }

    /** The popup's height, measured from its content. */
    public int l() {
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return contentView.getMeasuredHeight();
    }

    /** The screen height in pixels. */
    public int r() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /** Shows the popup below the anchor at the set offsets, with the show animation. */
    public void a(View anchor) {
        popupWindow.showAsDropDown(anchor, offsetX, offsetY);
        Animation show = a();
        if (show != null) {
            e().startAnimation(show);
        }
    }

    /** Plays the dismiss animation, then closes the popup. */
    public void p() {
        Animation dismiss = b();
        if (dismiss == null) {
            popupWindow.dismiss();
            return;
        }
        e().startAnimation(dismiss);
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        }, dismiss.computeDurationHint());
    }

    /** A scale animation (ScaleAnimation's arguments) of the default length. */
    protected Animation a(float fromX, float toX, float fromY, float toY,
                          int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        Animation animation = new ScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
        animation.setDuration(DURATION);
        return animation;
    }

    /** The default fade: alpha 0 to 1 over the default length. */
    protected Animation q() {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(DURATION);
        return animation;
    }
}
