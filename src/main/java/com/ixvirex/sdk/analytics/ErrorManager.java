/*
 * Turns an error string and its timestamp into an "m07" message and hands it to DataSender.
 * postError wraps the object from buildErrorJson in an envelope with "mt" and "mc" keys and sends
 * it with a matching header. JSON failures are logged, and the error is then dropped rather than
 * retried. The Context given at construction is only used to read app info.
 */
package com.ixvirex.sdk.analytics;

import android.content.Context;

import com.ixvirex.sdk.core.AnalyticsCoreHelper;
import com.ixvirex.sdk.internal.DroiLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Record and send error information
 */
class ErrorManager {

    private Context context;

    ErrorManager(final Context context) {
        this.context = context;
    }

    /**
     * Build error information to json
     *
     * @return json
     */
    private JSONObject buildErrorJson(final String error, long time) throws JSONException {
        String appInfo = CommonUtils.getAppInfo(context);
        JSONObject json = new JSONObject();
        json.put("did", AnalyticsCoreHelper.getDeviceId());
        json.put("t", time);
        // The error text is passed through CommonUtils.encode before being stored under "st"; the
        // other fields come from shared helpers.
        json.put("st", CommonUtils.encode(error));
        json.put("ac", appInfo);
        json.put("a03", DeviceInfo.getInfoA03());
        json.put("a04", DeviceInfo.getInfoA04());
        json.put("a05", DeviceInfo.getInfoA05());

        return json;
    }

    /**
     * Send error information to server
     *
     * @param errorInfo error information
     */
    protected void postError(String errorInfo, long time) {
        DroiLog.i("ErrorManager", "Call postErrorInfo()");
        // A null error string sends nothing and logs nothing beyond the call trace above.
        if (errorInfo != null) {
            JSONObject request = new JSONObject();
            JSONObject json = null;
            try {
                json = buildErrorJson(errorInfo, time);
                if (json != null) {
                    request.put("mt", "m07");
                    request.put("mc", json);

                    DataSender.send(new MessageHeader(1, 0, 3, "m07").toString(),
                            request.toString());
                }
            } catch (JSONException e) {
                DroiLog.e("ErrorManager", e);
            }
        }
    }


}
