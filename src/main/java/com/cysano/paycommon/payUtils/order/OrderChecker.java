/*
 * Eagerly built singleton; check ignores its context and only writes an info log, and the private
 * constructor keeps instance as the only object.
 */
package com.cysano.paycommon.payUtils.order;

import android.content.Context;
import android.util.Log;

/**
 * Checks pending orders with the server after login (on platforms whose AppConfig.platform needs it; this one doesn't).
 */
public class OrderChecker {

    public static final OrderChecker instance = new OrderChecker();

    private OrderChecker() {
    }

    public void check(Context context) {
        Log.i("pay", "order check: no pending orders are kept on this platform");
    }
}
