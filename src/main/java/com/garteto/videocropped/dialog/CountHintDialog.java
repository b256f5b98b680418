/*
 * Dialog that shows a text from the caller with a "do not remind" checkbox, a close icon, a close
 * button and an action button. onCreate sets the layout first and only then looks up and wires the
 * views, because findViewById needs that layout. Each checkbox toggle writes its checked state to
 * the preference "isShowHint". The close controls dismiss the dialog, while the action button
 * calls the ConfirmListener and leaves the dialog open.
 */
package com.garteto.videocropped.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lixiangdonewg.viewcutter.R;
import com.cysano.adadapter.util.PrefsUtils;
import com.tracking.sdk.aop.hook.TrackHook;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Description: 不再提醒Dialog
 */
public class CountHintDialog extends Dialog implements View.OnClickListener, CheckBox.OnCheckedChangeListener {
    private Context context;
    private String hintText;
    private CheckBox hintCheckBox;
    private ImageView closeButton;
    private TextView countText;
    private FancyButton closeBtn;
    private FancyButton todoBtn;
    private ConfirmListener listener;

    /**
     * The text is only stored here; it is put into the count view when onCreate runs.
     */
    public CountHintDialog(Context context, String hintText) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.hintText = hintText;
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.iv_close);
        countText = (TextView) findViewById(R.id.tv_count);
        hintCheckBox = (CheckBox) findViewById(R.id.cb_not_hint);
        closeBtn = (FancyButton) findViewById(R.id.fbt_close);
        todoBtn = (FancyButton) findViewById(R.id.fbt_todo);

        countText.setText(hintText);

        closeButton.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        todoBtn.setOnClickListener(this);
        hintCheckBox.setOnCheckedChangeListener(this);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        TrackHook.onCheckedChanged(this, buttonView, isChecked);
        Log.d("caonima", "b :" + isChecked);

        // Written on every change, so the stored value is true while the box is checked and false
        // after it is unchecked; nothing is written if the box is never touched.
        PrefsUtils.putValue(context, "isShowHint", isChecked);
    }

    @Override
    public void onClick(View v) {
        TrackHook.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.fbt_close:
                dismiss();
                break;
            case R.id.fbt_todo:
                // The listener is called without a null check, so setListener must come first; the
                // dialog stays open after the call.
                listener.onConfirm();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_count_hint);
        initViews();
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
