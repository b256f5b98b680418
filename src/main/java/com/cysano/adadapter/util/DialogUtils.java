/*
 * Shows a notice dialog with a dismiss button and an optional button that opens the phone dialer
 * on the service number. showActionDialog inflates the layout, shows the dialog and reports the
 * show to TrackHook. It then wires both buttons, and only after that sizes the window and puts the
 * inflated view in it. dialPhone fills in the dialer without placing the call.
 */
package com.cysano.adadapter.util;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SizeUtils;
import com.cysano.adadapter.Config;
import com.cysano.adadapter.R;

public class DialogUtils {
    /**
     * ACTION_DIAL opens the dialer with the number filled in for the user to confirm. The number
     * is added after "tel:" as given, with no encoding.
     */
    public static void dialPhone(Context context, String number) {
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
        phoneIntent.setData(Uri.parse("tel:" + number));
        context.startActivity(phoneIntent);
    }

    public static void showActionDialog(final Context context,boolean showBtn) {
        final AlertDialog.Builder builder;
        AlertDialog dialog;
        // set once the show() call has been reported to the instrumentation agent
        boolean tracked = false;
        View view = LayoutInflater.from(context).inflate(R.layout.actiondialog_view, null);
        TextView btnKnow = view.findViewById(R.id.tv_know);
        TextView btnLink = view.findViewById(R.id.tv_link);
        // GONE removes the dial button's space from the layout as well as hiding it.
        if(showBtn){
            btnLink.setVisibility(View.VISIBLE);
        }else{
            btnLink.setVisibility(View.GONE);
        }
        // The builder is given no view. The inflated layout is set straight on the dialog's window
        // once the dialog is shown.
        builder = new AlertDialog.Builder(context, R.style.actionDialog);
        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        // The hook targets are checked in this order: Dialog, Toast, TimePickerDialog, PopupMenu.
        // Once one matches, tracked skips the later checks, so at most one report is sent per
        // show.
        if (com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/support/v7/app/AlertDialog", "show", "()V", "android/app/Dialog")) {
            com.tracking.sdk.aop.hook.TrackHook.trackDialogShow(dialog);
            tracked = true;
        }
        if (!tracked && com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/support/v7/app/AlertDialog", "show", "()V", "android/widget/Toast")) {
            com.tracking.sdk.aop.hook.TrackHook.trackToastShow((Toast) (Object) dialog);
            tracked = true;
        }
        if (!tracked && com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/support/v7/app/AlertDialog", "show", "()V",
                "android/app/TimePickerDialog")) {
            com.tracking.sdk.aop.hook.TrackHook.trackTimePickerShow((TimePickerDialog) (Object) dialog);
            tracked = true;
        }
        if (!tracked
                && com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/support/v7/app/AlertDialog", "show", "()V", "android/widget/PopupMenu")) {
            com.tracking.sdk.aop.hook.TrackHook.trackPopupMenuShow((PopupMenu) (Object) dialog);
        }
        btnKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is reported to TrackHook before the dialog acts on it.
                com.tracking.sdk.aop.hook.TrackHook.onClick(this, view);
                dialog.dismiss();
            }
        });
        btnLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.tracking.sdk.aop.hook.TrackHook.onClick(this, view);
                // The dialog is not dismissed here, so it is still open when the user comes back
                // from the dialer.
                dialPhone(context, Config.servicePhone);
            }
        });
        // Window attributes are changed after show(), when getWindow() belongs to the live dialog.
        // The width is 260dp turned into pixels for the screen density, and the height follows the
        // content.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = SizeUtils.dp2px(260);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);

        dialog.getWindow().setContentView(view);
    }
}
