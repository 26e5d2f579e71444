// Stand-in for the Ping++ payment SDK (com.pingplusplus.android.Pingpp): createPayment starts the
// payment screen (PaymentActivity, the stand-in for the SDK's) for a result, as the SDK does. No
// payment is ever made: every payment comes back unpaid ("cancel") unless a test itself sets
// another answer with setPayResult.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 1;

    private static volatile String sPayResult = "cancel";

    /** May be called off the main thread; the payment screen is started from the main thread. */
    public static void createPayment(final Activity activity, final String charge) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, PaymentActivity.class);
                intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
                activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
            }
        });
    }

    /**
     * For tests only: the pay_result ("success", "fail", "cancel" or "invalid") the following
     * payments come back with. Nothing in the app calls it, so the app only ever sees "cancel".
     */
    public static void setPayResult(String payResult) {
        sPayResult = payResult;
    }

    static String payResult() {
        return sPayResult;
    }
}
