// Stand-in for the Ping++ payment screen (com.pingplusplus.android.PaymentActivity): finishes at
// once with RESULT_OK and the extras the SDK returns (pay_result, error_msg, extra_msg). A charge
// that is not JSON fails; otherwise the answer is Pingpp's, "cancel" (unpaid) unless a test set
// another.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {

    static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String payResult = Pingpp.payResult();
        String charge = getIntent().getStringExtra(EXTRA_CHARGE);
        String errorMsg;
        try {
            new JSONObject(charge == null ? "" : charge);
            if ("cancel".equals(payResult)) {
                errorMsg = "user_cancelled";
            } else if ("fail".equals(payResult)) {
                errorMsg = "channel_returns_fail";
            } else if ("invalid".equals(payResult)) {
                errorMsg = "wx_app_not_installed";
            } else {
                errorMsg = "";
            }
        } catch (JSONException e) {
            payResult = "fail";
            errorMsg = "invalid_charge";
        }
        Intent result = new Intent();
        result.putExtra("pay_result", payResult);
        result.putExtra("error_msg", errorMsg);
        result.putExtra("extra_msg", "");
        setResult(RESULT_OK, result);
        finish();
    }
}
