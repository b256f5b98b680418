/*
 * Feeds TextListActivity the subscription notice lines from the dingyue_notice_texts array, with
 * the navigation colour as background.
 */
package com.garteto.videocropped.activity;

import com.lixiangdonewg.viewcutter.R;

/**
 * The subscription terms shown from the VIP page.
 */
public class SubscribeNoticeActivity extends TextListActivity {

    @Override
    public String[] getTexts() {
        return getResources().getStringArray(R.array.dingyue_notice_texts);
    }

    @Override
    public int getBackgroundColor() {
        return R.color.navigationColor;
    }

    @Override
    public int getImageResource() {
        return 0;
    }
}
