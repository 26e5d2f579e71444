// Stand-in for the QQ Open SDK (com.tencent.tauth.Tencent): login and share start the QQ side
// (com.tencent.connect.common.AssistActivity, the stand-in for the QQ app) for a result, as the SDK
// starts the QQ app. The caller's Activity hands that result to onActivityResultData, which turns
// it into onComplete / onError / onCancel on the caller's listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.common.AssistActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    static final int REQUEST_LOGIN = 11101;
    static final int REQUEST_QQ_SHARE = 10103;
    static final int REQUEST_QZONE_SHARE = 10104;

    private static final int ERROR_JSON = -4;
    private static final int ERROR_UNKNOWN = -6;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = newRequest(activity, AssistActivity.ACTION_LOGIN);
        intent.putExtra(AssistActivity.KEY_SCOPE, scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    /** No session is kept on this side, so there is nothing to drop. */
    public void logout(Context context) {
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = newRequest(activity, AssistActivity.ACTION_SHARE_QQ);
        intent.putExtra(AssistActivity.KEY_PARAMS, params);
        activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = newRequest(activity, AssistActivity.ACTION_SHARE_QZONE);
        intent.putExtra(AssistActivity.KEY_PARAMS, params);
        activity.startActivityForResult(intent, REQUEST_QZONE_SHARE);
    }

    /**
     * Returns false for a result that is not a QQ login or share. Otherwise calls one of the
     * listener's methods: onCancel for a cancelled result, onComplete with the QQ side's JSON when
     * its "ret" is 0, onError otherwise.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        String response = data == null ? null : data.getStringExtra(AssistActivity.KEY_RESPONSE);
        if (response == null) {
            listener.onError(new UiError(ERROR_UNKNOWN, "unknown error", null));
            return true;
        }
        try {
            JSONObject json = new JSONObject(response);
            int ret = json.optInt("ret", ERROR_UNKNOWN);
            if (ret == 0) {
                listener.onComplete(json);
            } else {
                listener.onError(new UiError(ret, json.optString("msg"), response));
            }
        } catch (JSONException e) {
            listener.onError(new UiError(ERROR_JSON, "json error", response));
        }
        return true;
    }

    private Intent newRequest(Activity activity, String action) {
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra(AssistActivity.KEY_ACTION, action);
        intent.putExtra(AssistActivity.KEY_APP_ID, mAppId);
        return intent;
    }
}
