/*
 * Dialog that shows a message from the caller and offers two ways on. The watch-video button logs
 * a TCAgent event and calls the WatchVideoListener while the dialog stays open. The buy-VIP button
 * shows the login manager's VIP dialog to a logged-out user or opens DingyueActivity for a
 * logged-in one, then dismisses. Views are looked up and wired in onCreate after the layout is
 * set.
 */
package com.garteto.videocropped.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysano.login.utils.LoginUtils;
import com.cysano.paycommon.LoginManager;
import com.lixiangdonewg.viewcutter.R;
import com.garteto.videocropped.activity.DingyueActivity;
import com.tendcloud.tenddata.TCAgent;
import com.tracking.sdk.aop.hook.TrackHook;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Description: 次数用完提示的dialog
 */

public class GetCountDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView topText;
    private String text;
    private ImageView closeButton;
    private FancyButton watchVideoBtn;
    private FancyButton buyVipBtn;
    private WatchVideoListener listener;

    /**
     * The context is kept for the event logging, the login check and the activity start in
     * onClick.
     */
    public GetCountDialog(Context context, String text) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.text = text;
    }

    private void initViews() {
        topText = (TextView) findViewById(R.id.tv_top);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        watchVideoBtn = (FancyButton) findViewById(R.id.fbt_watch_video);
        buyVipBtn = (FancyButton) findViewById(R.id.fbt_buy_vip);

        topText.setText(text);

        closeButton.setOnClickListener(this);
        watchVideoBtn.setOnClickListener(this);
        buyVipBtn.setOnClickListener(this);
    }

    public void setListener(WatchVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        TrackHook.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.fbt_watch_video:
                TCAgent.onEvent(context, "观看视频");
                // The listener is called without a null check, so setListener must come first, and
                // the dialog is not dismissed here.
                listener.onWatchVideo();
                break;
            case R.id.fbt_buy_vip:
                if (!LoginUtils.isLoggedIn(context)) {
                    LoginManager.getInstance().showVipDialog(context);
                } else {
                    context.startActivity(new Intent(context, DingyueActivity.class));
                }
                // Dismissed in both branches, after the VIP dialog or the new activity has been
                // requested.
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_get_count);
        initViews();
    }

    public interface WatchVideoListener {
        void onWatchVideo();
    }
}
