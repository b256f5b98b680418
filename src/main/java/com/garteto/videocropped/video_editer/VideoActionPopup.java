package com.garteto.videocropped.video_editer;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.lixiangdonewg.viewcutter.R;
import com.garteto.videocropped.utils.LogUtils;

/**
 * Popup menu of actions for one video. Each item forwards to the current VideoActionListener.
 */
public class VideoActionPopup extends e.a.b_2 implements View.OnClickListener {

    FrameLayout renameItem;
    private VideoActionListener listener;
    private static final String TAG = VideoActionPopup.class.getCanonicalName();

    public VideoActionPopup(Activity activity) {
        super(activity, -2, -2);

        this.renameItem = (FrameLayout) c(R.id.myVideo_reName);
        this.renameItem.setOnClickListener(this);
        c(R.id.myVideo_reCut).setOnClickListener(this);
        c(R.id.myVideo_reMerge).setOnClickListener(this);
        c(R.id.myVideo_share).setOnClickListener(this);
        c(R.id.myVideo_path).setOnClickListener(this);
        c(R.id.myVideo_deleat).setOnClickListener(this);

    }

    public void setListener(VideoActionListener listener) {
        this.listener = listener;
    }

    //创建出现的动画
    @Override
    protected Animation a() {
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(a(0.0F, 1.0F, 0.0F, 1.0F, 1, 1.0F, 1, 0.0F));
        set.addAnimation(q());
        return set;
    }

    //创建消失的动画
    @Override
    protected Animation b() {
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(a(1.0F, 0.0F, 1.0F, 0.0F, 1, 1.0F, 1, 0.0F));
        set.addAnimation(q());
        return set;
    }

    /**
     * Returns the same view as e(). MyVideoActivity changes this view's background to pick the
     * bubble art for placing above or below the item.
     */
    @Override
    public View c() {
        return k().findViewById(R.id.popup_anima);
    }

    //添加PopupWindow的布局
    @Override
    public View d() {
        return b(R.layout.popup_menu);
    }

    @Override
    public View e() {
        return k().findViewById(R.id.popup_anima);
    }

    /**
     * With no listener set, a click only logs. p() runs after every click, including unknown ids.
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
        p();
    }
    public interface VideoActionListener{
        void onRename();
        void onCut();
        void onMerge();
        void onShare();
        void onShowPath();
        void onDelete();
    }
}
