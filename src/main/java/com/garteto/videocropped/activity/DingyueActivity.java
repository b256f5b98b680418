/*
 * Sells a one-month VIP subscription. onCreate shows the price from AppConfig.vipMinPrice and
 * wires the back, notice and subscribe buttons. subscribe starts BillingService only when
 * LoginManager reports a logged-in user. The pay callback then branches: onPaid writes the new
 * expiry into the user_info preferences and finishes with RESULT_OK, while an unpaid result shows
 * a failure dialog that only dismisses itself. The same price field is both displayed and passed
 * to the billing call, so the two cannot differ.
 */
package com.garteto.videocropped.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.billing.BillingService;
import com.blankj.utilcode.util.SPUtils;
import com.cysano.paycommon.AppConfig;
import com.cysano.paycommon.LoginManager;
import com.garteto.videocropped.activity.View.PaymentFailureDialog;
import com.lixiangdonewg.viewcutter.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * VIP subscription page. The purchase needs a logged-in user (VIP belongs to the account). A paid
 * purchase stores one month of VIP in user_info and returns RESULT_OK; an unpaid one shows
 * PaymentFailureDialog and stores nothing.
 */
public class DingyueActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingyue);
        TextView priceText = (TextView) findViewById(R.id.tv_dingyue_price);
        // The price string resource takes the price as its format argument, converted with
        // String.valueOf.
        priceText.setText(getString(R.string.dingyue_price, String.valueOf(AppConfig.vipMinPrice)));
        findViewById(R.id.iv_dingyue_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_dingyue_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DingyueActivity.this, SubscribeNoticeActivity.class));
            }
        });
        findViewById(R.id.bt_dingyue_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribe();
            }
        });
    }

    private void subscribe() {
        // Without a login only the login dialog is shown and no purchase starts, so the user has
        // to tap subscribe again after logging in.
        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().showLoginDialog(this);
            return;
        }
        // The paid flag of the callback is the only branch point; nothing is stored between this
        // call and the callback.
        BillingService.pay(this, "vip_month", String.valueOf(AppConfig.vipMinPrice), new BillingService.PayCallback() {
            @Override
            public void onPayResult(boolean paid) {
                if (paid) {
                    onPaid();
                } else {
                    // The dialog is final so the anonymous listener can dismiss this same
                    // instance; the activity stays open so the user can try again.
                    final PaymentFailureDialog dialog = new PaymentFailureDialog(DingyueActivity.this);
                    dialog.setListener(new PaymentFailureDialog.PaymentFailureListener() {
                        @Override
                        public void onConfirm() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /** One month of VIP from now, as the server writes it ("yyyy-MM-dd HH:mm:ss"). */
    private void onPaid() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add clamps to the end of a shorter month, so 31 January plus one month gives
        // the last day of February, not a date in March.
        calendar.add(Calendar.MONTH, 1);
        // Locale.US keeps the digits and separators the same whatever the device language is.
        String expire = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(calendar.getTime());
        SPUtils userInfo = SPUtils.getInstance("user_info");
        // The same expiry string goes into both timeExpire and deadtime, and overdue is set to
        // false alongside them.
        userInfo.put("timeExpire", expire);
        userInfo.put("overdue", false);
        userInfo.put("deadtime", expire);
        Toast.makeText(this, R.string.dingyue_paid, Toast.LENGTH_SHORT).show();
        // Only this path sets RESULT_OK; leaving through the back button or after a failed payment
        // keeps the default cancelled result.
        setResult(RESULT_OK);
        finish();
    }
}
