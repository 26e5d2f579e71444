/*
 * Builds one POST for each message and queues it on a shared OkHttp client, so send returns at
 * once. The outcome is only logged, on OkHttp's callback thread.
 */
package com.ixvirex.sdk.analytics;

import android.content.Context;

import com.ixvirex.sdk.internal.DroiLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts analytics messages to the collection server as a form of two fields: "header" (the
 * MessageHeader text) and "body" (the JSON message). Sending is asynchronous and a failed message
 * is dropped.
 * The server's address is the JVM system property "yese.server" when set (a run points it at the
 * replacement server), else the SDK's own host. context is the application Context the SDK works
 * with; it must be set before anything is sent or logged.
 */
public class DataSender {
    private static final String TAG = "DataSender";
    /**
     * Read once when the class loads, so the property must be set before DataSender is first used;
     * later changes are not seen.
     */
    private static final String SERVER_URL = System.getProperty("yese.server", "http://analytics.sdk.example") + "/analytics/collect";
    /**
     * One client for all sends, so connections and the dispatcher's threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Public and unsynchronised; while it is null, FileUtils.getRootDir throws and
     * AnalyticsCoreHelper.getDeviceId returns null.
     */
    public static Context context;

    static void send(String header, String body) {
        Request request = new Request.Builder().url(SERVER_URL)
                .post(new FormBody.Builder().add("header", header).add("body", body).build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is only logged; nothing retries the message.
                DroiLog.e(TAG, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                DroiLog.i(TAG, "sent, status " + response.code());
                // The body is never read; closing the response releases its connection.
                response.close();
            }
        });
    }
}
