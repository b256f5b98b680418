/*
 * Shows a VIP upsell dialog built on BaseDialog, with a price line and cancel and confirm buttons.
 * onCreateView sizes the dialog and caches its views, then setUiBeforShow fills in the price text
 * and wires both buttons. Each button logs a StatService event and calls the VipGuideListener when
 * one is set, then always dismisses.
 */
package com.garteto.videocropped.activity.View;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.flyco.dialog.widget.base.BaseDialog;
import com.lixiangdonewg.viewcutter.R;
import com.tracking.sdk.aop.hook.TrackHook;

public class VipGuideDialog extends BaseDialog<VipGuideDialog> {
    /**
     * Public, so a caller can set it either here in the constructor or directly later. When it is
     * null, the buttons only dismiss.
     */
    public VipGuideListener listener;
    private TextView cancelButton;
    private TextView okButton;
    private TextView priceText;
    private Context context;

    public VipGuideDialog(Context context) {
        super(context);
        this.context = context;
    }

    public VipGuideDialog(Context context, String content, VipGuideListener listener) {
        this(context);
        this.listener = listener;
    }

    @Override
    public View onCreateView() {


        // Scale factors for height (0.4) and width (0.85) handed to BaseDialog.
        heightScale(.4f);
        widthScale(0.85f);

        View inflateView = View.inflate(context, R.layout.custom_dialog_layout, null);
        cancelButton = (TextView) inflateView.findViewById(R.id.cancel_btn);
        okButton = (TextView) inflateView.findViewById(R.id.ok_btn);
        priceText = (TextView) inflateView.findViewById(R.id.tv_price);


        return inflateView;
    }

    /**
     * Relies on onCreateView() having already assigned priceText and both buttons.
     */
    @Override
    public void setUiBeforShow() {

        // Builds two font spans: the only_need string in black, then the price in #FF3066 after an
        // en space (&ensp;).
        priceText.setText(Html.fromHtml("<font color=\"#000000\">" + context.getString(R.string.only_need) + "</font>"
                + "<font color=\"#FF3066\">&ensp;¥2.99</font>"));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackHook.onClick(this, view);
                // Without a listener the tap is not logged, but the dialog still closes below.
                if (listener != null) {
                    StatService.onEvent(context, "VIP付费引导弹框-取消按钮", "vipcloseselectbutton", 1);
                    listener.onCancel();
                }
                VipGuideDialog.this.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackHook.onClick(this, view);
                // The listener runs before dismiss, while the dialog is still showing.
                if (listener != null) {
                    StatService.onEvent(context, "VIP付费引导弹框-跳转VIP界面按钮", "vipsureselectbutton", 1);
                    listener.onConfirm();
                }
                VipGuideDialog.this.dismiss();

            }
        });
    }


    public interface VipGuideListener {
        void onCancel();

        void onConfirm();
    }
}
