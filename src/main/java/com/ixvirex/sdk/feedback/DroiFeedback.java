/*
 * Static entry points the feedback screen shares. callFeedback starts DroiFeedbackActivity, and
 * the setters store the user id and colours in package fields that the screen reads while building
 * its views, so they must run before it opens. sendFeedback and getReplyList queue requests on one
 * OkHttp client and parse each answer on OkHttp's thread. deliver then posts the listener call to
 * the main looper, so fragments can touch their views.
 */
package com.ixvirex.sdk.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry of the feedback SDK: opens the feedback screen, keeps the user id and the colours the app
 * sets for it, and talks to the feedback server (send a feedback, read the user's feedback with
 * the replies). The server's address is the JVM system property "yese.server" when set (a run
 * points it at the replacement server), else the SDK's own host. Results are delivered on the
 * main thread.
 */
public class DroiFeedback {
    /**
     * Read once at class load; "/feedback/send" and "/feedback/replies" are appended to it.
     */
    private static final String SERVER = System.getProperty("yese.server", "http://feedback.sdk.example");
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so deliver always runs listeners on the UI thread, whatever thread
     * the callback arrives on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Goes with every request; until setUserId is called it is empty, and requests carry an empty
     * userId.
     */
    static String userId = "";
    /**
     * Null means the app set no colour, so the layout's own look stays.
     */
    static Integer titleBarColor;
    static Integer sendButtonPressedColor;
    static Integer sendButtonNormalColor;

    public static void callFeedback(Context context) {
        Intent intent = new Intent(context, DroiFeedbackActivity.class);
        // A context that is not an Activity has no task to start into, so NEW_TASK is needed then.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setTitleBarColor(int color) {
        titleBarColor = color;
    }

    public static void setSendButtonColor(int pressedColor, int normalColor) {
        sendButtonPressedColor = pressedColor;
        sendButtonNormalColor = normalColor;
    }

    /**
     * Sends one feedback. An empty content or contact is refused before sending.
     */
    static void sendFeedback(String content, String contact, final DroiFeedbackSendListener listener) {
        // These two checks call the listener directly on the calling thread before any request,
        // unlike network results, which are posted.
        if (TextUtils.isEmpty(content)) {
            listener.onReturned(DroiFeedbackSendResult.CONTENT_NOT_FOUND);
            return;
        }
        if (TextUtils.isEmpty(contact)) {
            listener.onReturned(DroiFeedbackSendResult.CONTACT_NOT_FOUND);
            return;
        }
        Request request = new Request.Builder().url(SERVER + "/feedback/send")
                .post(new FormBody.Builder().add("userId", userId).add("content", content)
                        .add("contact", contact).build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, DroiFeedbackSendResult.FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so the response needs no separate
                // close.
                String body = response.body().string();
                int result = DroiFeedbackSendResult.FAILED;
                try {
                    // Success needs both an HTTP 2xx status and a JSON "code" of 0; e.g. status
                    // 200 with {"code":1} gives FAILED.
                    if (response.isSuccessful() && new JSONObject(body).getInt("code") == 0) {
                        result = DroiFeedbackSendResult.SUCCESS;
                    }
                } catch (JSONException e) {
                    // A body that is not JSON or has no "code" counts as a failure.
                    result = DroiFeedbackSendResult.FAILED;
                }
                deliver(listener, result);
            }
        });
    }

    /**
     * Reads the user's feedback, oldest first, each with its reply.
     */
    static void getReplyList(final DroiFeedbackReplyListener listener) {
        // userId goes in the query string, where HttpUrl encodes it.
        HttpUrl url = HttpUrl.get(SERVER + "/feedback/replies").newBuilder()
                .addQueryParameter("userId", userId).build();
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, DroiFeedbackReplyResult.ERROR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    JSONObject json = new JSONObject(body);
                    // A non-2xx status or a nonzero code is an error even when the body parsed.
                    if (!response.isSuccessful() || json.getInt("code") != 0) {
                        deliver(listener, DroiFeedbackReplyResult.ERROR, null);
                        return;
                    }
                    JSONArray data = json.getJSONArray("data");
                    List<DroiFeedbackInfo> list = new ArrayList<DroiFeedbackInfo>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        // content and createTime are required, so one item missing either turns
                        // the whole load into ERROR; optString gives an empty reply and replyTime
                        // when they are absent.
                        list.add(new DroiFeedbackInfo(item.getString("content"), item.getString("createTime"),
                                item.optString("reply"), item.optString("replyTime")));
                    }
                    // An empty data array yields EMPTY instead of SUCCESS, and the empty list is
                    // still passed on.
                    deliver(listener, list.isEmpty() ? DroiFeedbackReplyResult.EMPTY : DroiFeedbackReplyResult.SUCCESS, list);
                } catch (JSONException e) {
                    deliver(listener, DroiFeedbackReplyResult.ERROR, null);
                }
            }
        });
    }

    /**
     * listener and result are final so the Runnable can use them later on the main thread.
     */
    private static void deliver(final DroiFeedbackSendListener listener, final int result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReturned(result);
            }
        });
    }

    /**
     * list is null for ERROR and a list, possibly empty, otherwise.
     */
    private static void deliver(final DroiFeedbackReplyListener listener, final int result, final List<DroiFeedbackInfo> list) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result, list);
            }
        });
    }
}
