// Stand-in for the QQ app as the QQ Open SDK reaches it (the SDK's
// com.tencent.connect.common.AssistActivity): a login request is answered at once with the
// authorization of one local QQ account (openid, access_token, expires_in), a share request with
// success. The answer goes back as this activity's result, read by Tencent.onActivityResultData.
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class AssistActivity extends Activity {

    public static final String KEY_ACTION = "key_action";
    public static final String KEY_APP_ID = "key_app_id";
    public static final String KEY_SCOPE = "key_scope";
    public static final String KEY_PARAMS = "key_params";
    public static final String KEY_RESPONSE = "key_response";

    public static final String ACTION_LOGIN = "action_login";
    public static final String ACTION_SHARE_QQ = "action_share_qq";
    public static final String ACTION_SHARE_QZONE = "action_share_qzone";

    /** Authorizations last 90 days, as QQ grants them. */
    private static final int EXPIRES_IN_SECONDS = 90 * 24 * 3600;

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getStringExtra(KEY_ACTION);
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("msg", "");
            if (ACTION_LOGIN.equals(action)) {
                response.put("openid", localOpenId(getIntent().getStringExtra(KEY_APP_ID)));
                response.put("access_token", hex(RANDOM.nextLong()) + hex(RANDOM.nextLong()));
                response.put("expires_in", EXPIRES_IN_SECONDS);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Intent result = new Intent();
        result.putExtra(KEY_ACTION, action);
        result.putExtra(KEY_RESPONSE, response.toString());
        setResult(RESULT_OK, result);
        finish();
    }

    /** The one local account's openid for an app: 32 hex digits, the same on every login. */
    private static String localOpenId(String appId) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(("local-qq-account:" + appId).getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(long value) {
        return String.format("%016X", value);
    }
}
