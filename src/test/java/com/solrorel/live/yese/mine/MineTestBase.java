package com.solrorel.live.yese.mine;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.VshowActivity;
import com.solrorel.live.yese.common.fragmentView.FragmentViewManager;
import com.solrorel.live.yese.common.fragmentView.FragmentViewWrapper;
import com.solrorel.live.yese.dataManager.http.HttpManager;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.sensitive.SimpleKWSeekerProcessor;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * What the mine tests share: the replacement server, a fresh process for each test (the managers
 * are process singletons), a login, the mine tab opened from the launcher screen, the page's calls
 * into its native handlers, and the screens those start.
 */
abstract class MineTestBase {

    static String sServer;
    Application mApp;

    @BeforeClass
    public static void startServer() {
        sServer = StubServer.start();
    }

    /** The app (TestVshowApp) has started as a new process. */
    @Before
    public void freshProcess() {
        mApp = RuntimeEnvironment.getApplication();
    }

    /**
     * Puts the seed user 10004, whom some tests log in as, back as the seed has him: wearing badge 2
     * and not 3, following rooms 20001 and 20003 only. Other tests share the server.
     */
    @After
    public void seedUserAsBefore() {
        for (String path : new String[]{"/room!modifyBadgeStatus?vsId=10004&id=2&badgeStatus=1",
                "/room!modifyBadgeStatus?vsId=10004&id=3&badgeStatus=0", "/room!addCollection?vsId=10004&roomId=20001",
                "/room!addCollection?vsId=10004&roomId=20003", "/room!cancelCollection?vsId=10004&roomId=20002"}) {
            try {
                server(path);
            } catch (Exception alreadySo) {
                // the server refuses a change to what already holds
            }
        }
    }

    /** Runs the main looper until done holds (replies come on OkHttp's threads). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Logs in as LoginActivity does with QQ's answer; a new open id makes a new user. */
    MineData qqLogin(String openId) throws Exception {
        final Boolean[] result = new Boolean[1];
        MineDataManager.getInstance(mApp).toQQLogin(new JSONObject().put("openid", openId)
                .put("access_token", "token-" + openId).put("expires_in", 7776000), ok -> result[0] = ok);
        await(() -> result[0] != null);
        assertTrue(result[0]);
        return MineDataManager.getInstance(mApp).getMineData();
    }

    MineData newUser() throws Exception {
        return qqLogin("qq-test-" + System.nanoTime());
    }

    /** The launcher screen with its mine tab tapped, once the replies to its start's requests are in. */
    VshowActivity openMineTab() throws InterruptedException {
        VshowActivity home = Robolectric.buildActivity(VshowActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.bottom_mine_layout).performClick();
        await(() -> home.findViewById(R.id.js_webview_mine_page) != null);
        awaitNoRunningCalls();
        return home;
    }

    /** Waits until no request of the app's HTTP client is running, so their callbacks have run. */
    static void awaitNoRunningCalls() throws InterruptedException {
        okhttp3.OkHttpClient http = ReflectionHelpers.getField(HttpManager.getInstance(), "mOkHttpClient");
        await(() -> http.dispatcher().runningCallsCount() == 0);
    }

    /** The mine page calls one of its native handlers, as its script does through the bridge. */
    static void pageCalls(Activity home, String handler, String data) {
        WebView page = (BridgeWebView) home.findViewById(R.id.js_webview_mine_page);
        Object bridge = shadowOf(page).getJavascriptInterface("WebViewJavascriptBridgeNative");
        ReflectionHelpers.callInstanceMethod(bridge, "send",
                ReflectionHelpers.ClassParameter.from(String.class, handler),
                ReflectionHelpers.ClassParameter.from(String.class, data),
                ReflectionHelpers.ClassParameter.from(String.class, ""));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen started, which must be of class c. */
    Intent started(Class<?> c) {
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        while (intent != null && !c.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
            intent = shadowOf(mApp).getNextStartedActivity();
        }
        if (intent == null) {
            fail("not started: " + c.getName());
        }
        return intent;
    }

    <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c, started(c)).setup().get();
    }

    /** The next screen the activity started for a result, of class c (null: any). */
    static ShadowActivity.IntentForResult startedForResult(Activity activity, Class<?> c) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        while (next != null && c != null && !c.getName().equals(next.intent.getComponent() == null
                ? null : next.intent.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertTrue(next != null);
        return next;
    }

    /** A screen of the app from which another is opened (as the callers of ActivitySwitcher are). */
    static Activity anyScreen() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A page of the tab kind (FragmentViewWrapper) shown in a screen, as the launcher shows its tabs. */
    static Activity showInHost(BiFunction<Activity, FrameLayout, FragmentViewWrapper> page) {
        Activity host = anyScreen();
        FrameLayout container = new FrameLayout(host);
        host.setContentView(container);
        new FragmentViewManager(container).showFragmentView(page.apply(host, container));
        return host;
    }

    /** Waits for the sensitive-word list the app fetches at start (the nickname check needs it). */
    void awaitWordList() throws InterruptedException {
        await(() -> SimpleKWSeekerProcessor.newInstance(mApp).getKWSeeker("comment-sensitive-word") != null);
    }

    /** The replacement server's answer to a GET of path. */
    static JSONObject server(String path) throws Exception {
        try (InputStream in = new URL(sServer + path).openConnection().getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static JSONObject serverUser(int vsId) throws Exception {
        return server("/room!getUserInfoAll?vsId=" + vsId).getJSONObject("userInfo");
    }
}
