/*
 * Plain stand-in for the banner of the Xiaomi ad library (module com.cysano.xiaomiad), an ad service that can't run here.
 * It fetches nothing: it puts a plain grey "AD" banner under the container's other views (such as a close button)
 * and reports it loaded and shown, with the module code it was given, on the main thread.
 */
package com.cysano.xiaomiad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class BannerAd {

    public interface Listener {
        void onAdLoaded(int module);

        void onAdFailed(int module);

        void onAdShown(int module);
    }

    public static void load(final Activity activity, final ViewGroup container, final int module, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                TextView banner = new TextView(activity);
                banner.setText("AD");
                banner.setGravity(Gravity.CENTER);
                banner.setTextColor(Color.WHITE);
                banner.setBackgroundColor(Color.GRAY);
                container.addView(banner, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (50 * activity.getResources().getDisplayMetrics().density)));
                listener.onAdLoaded(module);
                listener.onAdShown(module);
            }
        });
    }
}
