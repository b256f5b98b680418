/*
 * Popup menu of six actions that MyVideoActivity shows when an item is long-pressed. It inflates
 * popup_menu, sends each row's click to the current VideoActionListener and then closes. It grows
 * in from the top-right corner of its animated view while fading, and shrinks back the same way.
 * The activity sets a new listener before each show, so the callbacks act on the item that was
 * pressed.
 */
package com.garteto.videocropped.video_editer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.lixiangdonewg.viewcutter.R;
import com.garteto.videocropped.utils.LogUtils;

import razerdp.basepopup.BasePopupWindow;

public class VideoActionPopup extends BasePopupWindow implements View.OnClickListener {

    FrameLayout renameItem;
    private VideoActionListener listener;
    private static final String TAG = VideoActionPopup.class.getCanonicalName();

    /**
     * Hooks up the six rows; only the rename row is kept in a field. The listener stays null until
     * setListener is called.
     */
    public VideoActionPopup(Activity activity) {
        super(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.renameItem = (FrameLayout) findViewById(R.id.myVideo_reName);
        this.renameItem.setOnClickListener(this);
        findViewById(R.id.myVideo_reCut).setOnClickListener(this);
        findViewById(R.id.myVideo_reMerge).setOnClickListener(this);
        findViewById(R.id.myVideo_share).setOnClickListener(this);
        findViewById(R.id.myVideo_path).setOnClickListener(this);
        findViewById(R.id.myVideo_deleat).setOnClickListener(this);

    }

    /**
     * Replaces any earlier listener, so only the latest caller receives clicks.
     */
    public void setListener(VideoActionListener listener) {
        this.listener = listener;
    }

    //创建出现的动画
    @Override
    protected Animation initShowAnimation() {
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new DecelerateInterpolator());
        // Scales from 0 to 1 around the right edge and top of its own bounds (pivot 1.0, 0.0),
        // joined with the default fade.
        set.addAnimation(getScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F));
        set.addAnimation(getDefaultAlphaAnimation());
        return set;
    }

    //创建消失的动画
    @Override
    protected Animation initExitAnimation() {
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new DecelerateInterpolator());
        // The mirror of the show animation: it shrinks toward the same top-right pivot while
        // fading.
        set.addAnimation(getScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F));
        set.addAnimation(getDefaultAlphaAnimation());
        return set;
    }

    /**
     * Returns the same view as initAnimaView(). MyVideoActivity changes this view's background to pick the
     * bubble art for placing above or below the item.
     */
    @Override
    public View getClickToDismissView() {
        return getPopupWindowView().findViewById(R.id.popup_anima);
    }

    //添加PopupWindow的布局
    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.popup_menu);
    }

    @Override
    public View initAnimaView() {
        return getPopupWindowView().findViewById(R.id.popup_anima);
    }

    /**
     * With no listener set, a click only logs. dismiss() runs after every click, including unknown ids.
     */
    @Override
    public void onClick(View view) {
        com.tracking.sdk.aop.hook.TrackHook.onClick(this, view);
        switch (view.getId()) {
            case R.id.myVideo_reName:
                LogUtils.log(TAG, "click 重命名");
                if (listener != null) {
                    listener.onRename();
                }
                break;
            case R.id.myVideo_reCut:
                LogUtils.log(TAG, "click 剪辑");
                if (listener != null) {
                    listener.onCut();
                }

                break;
            case R.id.myVideo_reMerge:
                LogUtils.log(TAG, "click 合并");
                if (listener != null) {
                    listener.onMerge();
                }

                break;
            case R.id.myVideo_share:
                LogUtils.log(TAG, "click 分享");
                if (listener != null) {
                    listener.onShare();
                }

                break;
            case R.id.myVideo_path:
                LogUtils.log(TAG, "click 显示路径");
                if (listener != null) {
                    listener.onShowPath();
                }

                break;
            case R.id.myVideo_deleat:
                LogUtils.log(TAG, "click 删除");
                if (listener != null) {
                    listener.onDelete();
                }

                break;
            default:
                break;
        }
        dismiss();
    }
    /**
     * One call per menu row. The calls take no arguments, so the implementer must already hold the
     * item it acts on.
     */
    public interface VideoActionListener{
        void onRename();
        void onCut();
        void onMerge();
        void onShare();
        void onShowPath();
        void onDelete();
    }
}
