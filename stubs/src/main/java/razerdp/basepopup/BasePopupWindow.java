// Replacement for razerdp's BasePopupWindow (razerdp.basepopup.BasePopupWindow), the popup-window base class
// that VideoActionPopup extends, which is not served here in a form that runs. Written from its callers: an
// android.widget.PopupWindow whose content onCreatePopupView() makes; showPopupWindow(View) shows it below the
// anchor at the offsets setOffsetX/setOffsetY with the show animation initShowAnimation() on the view
// initAnimaView(); dismiss() plays the exit animation initExitAnimation() and then closes it.
package razerdp.basepopup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {

    private static final long DURATION = 300;

    private final Activity activity;
    private final View contentView;
    private final PopupWindow popupWindow;
    private int offsetX;
    private int offsetY;

    public BasePopupWindow(Activity activity, int width, int height) {
        this.activity = activity;
        this.contentView = onCreatePopupView();
        this.popupWindow = new PopupWindow(contentView, width, height);
        // a tap outside or Back closes it
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }

    /** The show animation, played on initAnimaView(). */
    protected abstract Animation initShowAnimation();

    /** The dismiss animation, played on initAnimaView() before the window closes. */
    protected abstract Animation initExitAnimation();

    /** The library's click-to-dismiss view, here only handed out (no click is set on it); initAnimaView() unless a
     * subclass names another. */
    public View getClickToDismissView() {
        return initAnimaView();
    }

    /** Makes the popup's content view (called once, from the constructor). */
    public abstract View onCreatePopupView();

    /** The view the show and dismiss animations run on. */
    public abstract View initAnimaView();

    /** A view of the content by id. */
    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    /** Inflates a layout for onCreatePopupView(). */
    protected View createPopupById(int layoutId) {
        return LayoutInflater.from(activity).inflate(layoutId, null);
    }

    /** The content view. */
    public View getPopupWindowView() {
        return contentView;
    }

    /** Horizontal offset from the anchor's left edge for showPopupWindow(View). */
    public void setOffsetX(int x) {
        offsetX = x;
    }

    /** Vertical offset from the anchor's bottom edge for showPopupWindow(View). */
    public void setOffsetY(int y) {
        offsetY = y;
    }

    /** The popup's height, measured from its content. */
    public int getHeight() {
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return contentView.getMeasuredHeight();
    }

    /** The screen height in pixels. */
    public int getScreenHeight() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /** Shows the popup below the anchor at the set offsets, with the show animation. */
    public void showPopupWindow(View anchor) {
        popupWindow.showAsDropDown(anchor, offsetX, offsetY);
        Animation show = initShowAnimation();
        if (show != null) {
            initAnimaView().startAnimation(show);
        }
    }

    /** Plays the dismiss animation, then closes the popup. */
    public void dismiss() {
        Animation dismiss = initExitAnimation();
        if (dismiss == null) {
            popupWindow.dismiss();
            return;
        }
        initAnimaView().startAnimation(dismiss);
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        }, dismiss.computeDurationHint());
    }

    /** A scale animation (ScaleAnimation's arguments) of the default length. */
    protected Animation getScaleAnimation(float fromX, float toX, float fromY, float toY,
                                          int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        Animation animation = new ScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
        animation.setDuration(DURATION);
        return animation;
    }

    /** The default fade: alpha 0 to 1 over the default length. */
    protected Animation getDefaultAlphaAnimation() {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(DURATION);
        return animation;
    }
}
