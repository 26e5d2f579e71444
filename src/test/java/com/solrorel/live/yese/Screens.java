/*
 * Helpers the home-area tests share. Server replies arrive on OkHttp's threads, so waiting means
 * sleeping and idling the main looper in turns until a condition holds, and waitUntil fails the
 * test after 1000 rounds. answer and delay each swap HttpManager's private OkHttpClient for a copy
 * with one more interceptor, and remember the first unwrapped client in sPlainClient; restoreHttp
 * puts that client back, and freshProcess forgets it so that a client from an earlier test is
 * never restored. Views count as found only when they and all their parents are visible.
 */
package com.solrorel.live.yese;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrorel.live.yese.dataManager.http.HttpManager;
import com.solrorel.live.yese.main.LiveListView;
import com.solrorel.live.yese.mine.data.MineDataManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * What the home-area tests share: waiting for server replies on the main looper, finding views, and a
 * recorder put before the app's HTTP client.
 */
public final class Screens {

    /**
     * The client as it was before the first answer or delay since the last restore; null while
     * none is remembered.
     */
    private static OkHttpClient sPlainClient;

    private Screens() {
    }

    /** Forgets the client an earlier test's recorder stood before (each test has its own HTTP manager). */
    public static void freshProcess() {
        sPlainClient = null;
    }

    public static VshowActivity start() {
        VshowActivity home = Robolectric.buildActivity(VshowActivity.class).setup().get();
        // Runs what create and resume posted to the main looper.
        idle();
        return home;
    }

    /** Waits for the hot page's list to show the server's rooms. */
    public static LiveListView hotList(VshowActivity home) {
        LiveListView hot = (LiveListView) waitForView(home, R.id.homepgae_hot_view);
        // The list counts as filled once it has more than one child.
        waitUntil(() -> hot.getRefreshableView().getChildCount() > 1);
        return hot;
    }

    public static void clickTitle(VshowActivity home, String title) {
        waitForText(home, title).performClick();
        idle();
    }

    public static void login() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean[] done = new boolean[1];
        // Logs in through MineDataManager directly with a made-up QQ reply, skipping the login
        // screen.
        MineDataManager.getInstance(app).toQQLogin(new JSONObject()
                .put("openid", "qq-openid-10004").put("access_token", "token").put("expires_in", 7776000),
                success -> done[0] = true);
        // Fails with an AssertionError if the callback never comes.
        waitUntil(() -> done[0]);
        assertTrue(MineDataManager.getInstance(app).getMineData().isLogin());
    }

    /**
     * Puts a recorder before the app's HTTP client: requests whose URL ends with path are recorded
     * (their form body) and answered with reply, or fail when reply is null.
     */
    public static void answer(String path, List<String> asked, String reply) {
        HttpManager http = HttpManager.getInstance();
        // Reflection reads HttpManager's private client field.
        OkHttpClient client = ReflectionHelpers.getField(http, "mOkHttpClient");
        Interceptor recorder = chain -> {
            // Requests for other paths go on to the next interceptor or the network unchanged.
            if (!chain.request().url().encodedPath().endsWith(path)) {
                return chain.proceed(chain.request());
            }
            // The form body is copied into a buffer so it can be recorded; a request without a
            // body is recorded as an empty string.
            Buffer body = new Buffer();
            if (chain.request().body() != null) {
                chain.request().body().writeTo(body);
            }
            asked.add(body.readUtf8());
            // With a null reply the call fails with an IOException, as a network error would,
            // after the request has been recorded.
            if (reply == null) {
                throw new IOException("refused by the test");
            }
            // A 200 JSON response is built without going to the network.
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                    .message("OK").body(ResponseBody.create(MediaType.get("application/json"), reply)).build();
        };
        // Each call appends one interceptor to the current client, so answers for different paths
        // stack; for the same path the earliest one added runs first and answers.
        ReflectionHelpers.setField(http, "mOkHttpClient", client.newBuilder().addInterceptor(recorder).build());
        // Only the first wrap is remembered, so restoring removes all of the test's interceptors
        // at once.
        if (sPlainClient == null) {
            sPlainClient = client;
        }
    }

    
    /** Holds back the replies to requests whose URL ends with path for ms milliseconds. */
    public static void delay(String path, long ms) {
        HttpManager http = HttpManager.getInstance();
        OkHttpClient client = ReflectionHelpers.getField(http, "mOkHttpClient");
        Interceptor slow = chain -> {
            if (chain.request().url().encodedPath().endsWith(path)) {
                try {
                    // Sleeps on the OkHttp thread that makes the call, before the request goes on;
                    // an interruption fails the call with an IOException.
                    Thread.sleep(ms);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            return chain.proceed(chain.request());
        };
        ReflectionHelpers.setField(http, "mOkHttpClient", client.newBuilder().addInterceptor(slow).build());
        if (sPlainClient == null) {
            sPlainClient = client;
        }
    }

    public static void restoreHttp() {
        // Puts back the client remembered by the first answer or delay and then forgets it.
        ReflectionHelpers.setField(HttpManager.getInstance(), "mOkHttpClient", sPlainClient);
        sPlainClient = null;
    }

    /** A finger drawn up from the bottom of the list (pull to load more). */
    public static void pullUp(LiveListView view) {
        // Starts 10 px above the bottom edge and moves up 60 px at each step.
        pull(view, view.getHeight() - 10, -60);
    }

    /** A finger drawn down from the top of the list (pull to refresh). */
    public static void pullDown(LiveListView view) {
        // Starts 10 px below the top and moves down 60 px at each step.
        pull(view, 10, 60);
    }

    private static void pull(LiveListView view, float y, float step) {
        // One gesture: a down at y, ten moves of one step each, 10 ms apart, then an up at the
        // last position 200 ms after the down, with x fixed at 100; pullDown, for example, goes
        // from 10 to 610.
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + i * step, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y + 10 * step, 0));
    }

    public static JSONObject server(String path) throws Exception {
        return new JSONObject(serverText(path));
    }

    public static String serverText(String path) throws Exception {
        // The base URL comes from the system property, so the server must already be running.
        try (java.io.InputStream in = new java.net.URL(System.getProperty(StubServer.SERVER_PROPERTY) + path)
                .openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    public static View waitForView(android.app.Activity activity, int id) {
        // The view is looked up again each round, so one added or made visible later is still
        // found.
        waitUntil(() -> visible(activity.getWindow().getDecorView().findViewById(id)));
        return activity.getWindow().getDecorView().findViewById(id);
    }

    public static View waitForText(android.app.Activity activity, String text) {
        View[] found = new View[1];
        // The assignment inside the condition keeps the view found in the round where the
        // condition holds.
        waitUntil(() -> (found[0] = findText(activity.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    public static View findText(View v, String text) {
        // An invisible view is skipped, and with it all its children.
        if (!visible(v)) {
            return null;
        }
        // The whole text must match exactly; the search is depth-first, so the first match in
        // child order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Clicks the view or the nearest parent that takes clicks (a list row, a page). */
    public static void click(View v) {
        // Walks up while the parent is a View; the walk ends at the root, whose parent is not a
        // View.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.hasOnClickListeners()) {
                p.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("nothing takes the click on " + v);
    }

    public static boolean visible(View v) {
        // True only if the view and every ancestor are VISIBLE; null gives false.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return v != null;
    }

    /** Runs the main looper until the condition holds (server replies come on OkHttp's threads). */
    public static void waitUntil(Callable<Boolean> condition) {
        try {
            // 1000 rounds of idle, check and a 20 ms sleep, at least 20 seconds, before the test
            // fails; an exception from the condition also fails it as an AssertionError.
            for (int i = 0; i < 1000; i++) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not met");
    }

    public static void idleFor(long ms) throws InterruptedException {
        // Sleeps and idles in 20 ms steps, so ms is rounded up to a multiple of 20; zero or a
        // negative value does nothing.
        for (long i = 0; i < ms; i += 20) {
            Thread.sleep(20);
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
