/*
 * Plain stand-in for the payment service (the cashier SDK the VIP page hands a purchase to), which can't run here.
 * It charges nothing and answers every purchase unpaid; only a test's own call to setAnswerPaid(true) makes it answer
 * paid. The answer arrives on the main thread.
 */
package com.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class BillingService {

    public interface PayCallback {
        void onPayResult(boolean paid);
    }

    private static volatile boolean answerPaid = false;

    private BillingService() {
    }

    /** For tests only. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public static void pay(Activity activity, final String productId, final String price, final PayCallback callback) {
        final boolean paid = answerPaid;
        Log.i("BillingService", "purchase " + productId + " for " + price + ": " + (paid ? "paid" : "unpaid"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(paid);
            }
        });
    }
}
