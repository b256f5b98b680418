/*
 * Has a logged-in user tap subscribe on DingyueActivity and checks that a PaymentFailureDialog
 * opens over the still-open activity and closes when its confirm button is tapped.
 */
package com.garteto.videocropped.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.garteto.videocropped.activity.View.PaymentFailureDialog;
import com.lixiangdonewg.viewcutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DingyueActivityTest {

    @Test
    public void unpaidSubscriptionShowsThePaymentFailureDialogThatConfirmCloses() {
        // commit writes the login flag to disk before the activity is built, so the activity sees
        // a logged-in user from its first read.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit().putBoolean("isLogin", true).commit();
        DingyueActivity activity = Robolectric.setupActivity(DingyueActivity.class);
        activity.findViewById(R.id.bt_dingyue_subscribe).performClick();
        // Runs the work posted to the main looper by the tap, which is what shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PaymentFailureDialog);
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.bt_confirm).performClick();
        assertFalse(dialog.isShowing());
    }
}
