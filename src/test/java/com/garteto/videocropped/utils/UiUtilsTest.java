package com.garteto.videocropped.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {

    @Test
    public void titledDialogShowsItsTextAndOkClosesIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        UiUtils.showTitledDialog(activity, "提示", "视频已保存");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("提示", dialog.getTitleView().getText().toString());
        assertEquals("视频已保存", ((TextView) dialog.getContentView()).getText().toString());
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());
    }
}
