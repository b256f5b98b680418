/*
 * Shows a payment-failure survey dialog with five reason rows, of which only one is highlighted at
 * a time, plus a close icon and a confirm button. onCreate inflates the layout. findViews then
 * caches the views and groups the rows into three parallel arrays, and bindClickListeners routes
 * every tap to onClick. A reason tap records that row's number, 1 to 5, through PrefsUtils,
 * restyles the rows through selectPayItem and logs a StatService event. Close logs and dismisses,
 * while confirm logs and hands control to the registered PaymentFailureListener without
 * dismissing.
 */
package com.garteto.videocropped.activity.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lixiangdonewg.viewcutter.R;
import com.cysano.adadapter.util.PrefsUtils;
import com.tracking.sdk.aop.hook.TrackHook;

public class PaymentFailureDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private boolean created = false;
    private ImageView closeIcon;
    private RelativeLayout insufficientItem;
    private ImageView insufficientIcon;
    private TextView insufficientText;
    private RelativeLayout internetItem;
    private ImageView internetIcon;
    private TextView internetText;
    private RelativeLayout giveUpItem;
    private ImageView giveUpIcon;
    private TextView giveUpText;
    private RelativeLayout errorOperatingItem;
    private ImageView errorIcon;
    private TextView errorText;
    private RelativeLayout otherItem;
    private ImageView otherIcon;
    private TextView otherText;

    private Button confirmButton;

    /**
     * Parallel arrays filled by findViews in the same row order, so position k in each array holds
     * the layout, icon and label of one reason row. They stay null until findViews runs.
     */
    private RelativeLayout[] itemLayouts;
    private ImageView[] itemIcons;
    private TextView[] itemTexts;

    /**
     * Optional; when it is null, a confirm tap only logs the analytics event.
     */
    private PaymentFailureListener listener;

    public PaymentFailureDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }


    /**
     * Highlights one row and clears the other four by comparing each array entry by reference with
     * the given views. Passing views that are not in the arrays leaves every row in the unselected
     * style. Each loop walks its own array, so the layout, icon and text should come from the same
     * row. findViews must have run first, or the null arrays throw.
     */
    private void selectPayItem(RelativeLayout item, ImageView icon, TextView text) {
        for (RelativeLayout layout : itemLayouts) {
            if (layout == item) {
                layout.setBackground(context.getResources().getDrawable(R.drawable.dialog_pay_erro_item_bg));
            } else {
                layout.setBackground(context.getResources().getDrawable(R.drawable.dialog_pay_erro_item_not_bg));
            }
        }


        for (ImageView img : itemIcons) {
            if (img == icon) {
                img.setImageResource(R.drawable.pay_icon_selected);
            } else {
                img.setImageResource(R.drawable.pay_icon_selected_not);
            }
        }

        for (TextView textView : itemTexts) {
            if (textView == text) {
                textView.setTextColor(context.getResources().getColor(R.color.whiteColor));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.text_black));
            }
        }
    }


    private void bindClickListeners() {
        closeIcon.setOnClickListener(this);
        insufficientItem.setOnClickListener(this);
        internetItem.setOnClickListener(this);
        giveUpItem.setOnClickListener(this);
        errorOperatingItem.setOnClickListener(this);
        otherItem.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated content and
     * returns null before it exists. The method is public, so calling it before onCreate would
     * cache nulls.
     */
    public void findViews() {
         closeIcon = (ImageView) findViewById(R.id.iv_close);
         insufficientItem = (RelativeLayout) findViewById(R.id.rl_insufficient);
         insufficientIcon = (ImageView) findViewById(R.id.iv_icon_1);
         insufficientText = (TextView) findViewById(R.id.tv_shuoming_1);

         internetItem = (RelativeLayout) findViewById(R.id.rl_internet);
         internetIcon = (ImageView) findViewById(R.id.iv_icon_2);
         internetText = (TextView) findViewById(R.id.tv_shuoming_2);

         giveUpItem = (RelativeLayout) findViewById(R.id.rl_give_up);
         giveUpIcon = (ImageView) findViewById(R.id.iv_icon_3);
         giveUpText = (TextView) findViewById(R.id.tv_shuoming_3);

        errorOperatingItem = (RelativeLayout) findViewById(R.id.rl_error_operating);
        errorIcon = (ImageView) findViewById(R.id.iv_icon_4);
        errorText = (TextView) findViewById(R.id.tv_shuoming_4);

        otherItem = (RelativeLayout) findViewById(R.id.rl_other);
        otherIcon = (ImageView) findViewById(R.id.iv_icon_5);
        otherText = (TextView) findViewById(R.id.tv_shuoming_5);

        confirmButton = (Button) findViewById(R.id.bt_confirm);

        // The row order here defines the groups that selectPayItem uses. A new reason row must be
        // added at the same position in all three arrays.
        itemLayouts = new RelativeLayout[]{insufficientItem, internetItem, giveUpItem, errorOperatingItem, otherItem};
        itemIcons = new ImageView[]{insufficientIcon, internetIcon, giveUpIcon, errorIcon, otherIcon};
        itemTexts = new TextView[]{insufficientText, internetText, giveUpText, errorText, otherText};
    }

    public void setListener(PaymentFailureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        TrackHook.onClick(this, view);
        // Switches on the tapped view's id; any id not listed does nothing.
        switch (view.getId()) {
            case R.id.iv_close:
                StatService.onEvent(context, "closebutton", "VIP付费界面-支付失败弹窗-取消按钮", 1);
                // Close dismisses without calling the listener, so the caller is not told that the
                // dialog was closed.
                dismiss();
                break;
            case R.id.rl_insufficient://余额不足
                // Stores the row number under the item_count key, from 1 for this row to 5 for the
                // last row. Tapping a second row overwrites the earlier choice.
                PrefsUtils.putValue(context, "item_count", 1);
                this.selectPayItem(insufficientItem, insufficientIcon, insufficientText);
                StatService.onEvent(context, "notsufficientfunds", "VIP付费界面-支付失败弹窗-余额不足", 1);
                break;
            case R.id.rl_internet://网络波动
                PrefsUtils.putValue(context, "item_count", 2);
                this.selectPayItem(internetItem, internetIcon, internetText);
                StatService.onEvent(context, "churnofnetwork", "VIP付费界面-支付失败弹窗-网络波动", 1);
                break;
            case R.id.rl_give_up://不打算买了
                PrefsUtils.putValue(context, "item_count", 3);
                this.selectPayItem(giveUpItem, giveUpIcon, giveUpText);
                StatService.onEvent(context, "isntgoingtodotheshopping", "VIP付费界面-支付失败弹窗-不打算买了", 1);
                break;
            case R.id.rl_error_operating://误操作
                PrefsUtils.putValue(context, "item_count", 4);
                this.selectPayItem(errorOperatingItem, errorIcon, errorText);
                StatService.onEvent(context, "faultyoperation", "VIP付费界面-支付失败弹窗-误操作", 1);
                break;
            case R.id.rl_other://其他
                PrefsUtils.putValue(context, "item_count", 5);
                this.selectPayItem(otherItem, otherIcon, otherText);
                StatService.onEvent(context, "otherselect", "VIP付费界面-支付失败弹窗-其他", 1);
                break;
            case R.id.bt_confirm://确定按钮
                StatService.onEvent(context, "surebutton", "VIP付费界面-支付失败弹窗-确认按钮", 1);
                // Confirm fires even if no reason row was tapped. The dialog stays open unless the
                // listener dismisses it.
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_failue);
        // Outside taps are ignored, so the dialog closes only through the close icon, a listener
        // action or the back key.
        setCanceledOnTouchOutside(false);

        findViews();
        // Runs after findViews because it dereferences the cached view fields.
        bindClickListeners();

    }

    /**
     * Confirm callback with no reason argument. A receiver that needs the choice has to read what
     * PrefsUtils stored under item_count.
     */
    public interface PaymentFailureListener {
        void onConfirm();
    }
}
