/*
 * Covers the home screen's bottom bar with Robolectric against the test server. It checks each
 * tab's icon, the web pages the activity and shop tabs load, and the native calls those pages
 * make. It also checks the login and name-check gates before going live, and the start screen
 * shown again after the Home key. Page calls go through the bridge object the page's WebView
 * exposes to JavaScript, the same entry the page's script uses. After login(), the app acts as
 * user 10004.
 */
package com.solrorel.live.yese;

import static com.solrorel.live.yese.Screens.click;
import static com.solrorel.live.yese.Screens.freshProcess;
import static com.solrorel.live.yese.Screens.idle;
import static com.solrorel.live.yese.Screens.login;
import static com.solrorel.live.yese.Screens.server;
import static com.solrorel.live.yese.Screens.start;
import static com.solrorel.live.yese.Screens.waitForView;
import static com.solrorel.live.yese.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorel.live.yese.checkAuth.AuthCheckActivity;
import com.solrorel.live.yese.live.LiveActivity;
import com.solrorel.live.yese.mine.RechargeActivity;
import com.solrorel.live.yese.service.WeShowService;
import com.solrorel.live.yese.subscribe.AllSubscribeActivity;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The bottom bar's entries, each with its icon from the start; the activity, shop and go-live entries (the pages' calls as the page makes them,
 * through the bridge's JavaScript interface), and the return from the Home key.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @Before
    public void fresh() {
        freshProcess();
    }

    @Test
    public void activityPageLoadsForTheUserAndItsPayCallAsksForLoginThenRecharges() throws Exception {
        VshowActivity home = start();
        for (int icon : new int[]{R.id.bottom_activity_imageView, R.id.bottom_live_imageView,
                R.id.bottom_shop_imageView, R.id.bottom_mine_imageView}) {
            // Every icon must have a drawable from the first frame, before any tab is chosen.
            assertNotNull(((ImageView) home.findViewById(icon)).getDrawable());
        }
        home.findViewById(R.id.bottom_activity_layout).performClick();
        WebView page = (WebView) waitForView(home, R.id.js_webview_activity_page);
        waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        // vsId=0 is the logged-out user; once logged in, as in the shop test, the page URL carries
        // vsId=10004.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("lucky?vsId=0"));

        pageCalls(page, "PayNativeFunc", "{}");
        // A pay call from a logged-out page opens login instead of paying.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        login();
        // The same call on the same page now opens recharge, so the login check uses the state at
        // call time, not at page load.
        pageCalls(page, "PayNativeFunc", "{}");
        assertEquals(RechargeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shopPageBuyCallShowsTheProductAndBuysItOnTheServer() throws Exception {
        login();
        VshowActivity home = start();
        // The balance is read before buying so the check does not depend on the server's starting
        // amount; for example, 10000 before gives 7000 after.
        long balance = server("/room!getUserInfoAll?vsId=10004").getJSONObject("userInfo").getLong("balance");
        home.findViewById(R.id.bottom_shop_imageView).performClick();
        WebView page = (WebView) waitForView(home, R.id.js_webview_shop_page);
        waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("index.html?vsId=10004"));

        // The product's priceReal of 3000 is the amount the balance must drop by after the
        // purchase.
        pageCalls(page, "ToBuyNativeFunc", "{\"productId\":1,\"type\":0,\"name\":\"小跑车\",\"imgUrl\":\"" + System.getProperty("yese.server") + "/img/car-1.png\","
                + "\"price\":{\"pricePre\":\"价格\",\"priceReal\":\"3000\",\"priceTip\":\"\",\"priceOri\":\"\"},"
                + "\"timeout\":{\"timeoutPre\":\"有效期\",\"timeoutReal\":\"30天\"},\"need_pay\":\"0\"}");
        Dialog product = ShadowDialog.getLatestDialog();
        assertEquals("小跑车", ((TextView) product.findViewById(R.id.tv_car_name)).getText().toString());
        assertEquals(home.getString(R.string.buy_now), ((TextView) product.findViewById(R.id.btn_pay)).getText().toString());
        product.findViewById(R.id.btn_pay).performClick();
        // The purchase goes to the server and back, so the test waits for the success toast before
        // reading the balance again.
        waitUntil(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(balance - 3000, server("/room!getUserInfoAll?vsId=10004").getJSONObject("userInfo").getLong("balance"));
    }

    @Test
    public void goLiveAsksForLoginThenForTheNameCheckTheServerWants() throws Exception {
        VshowActivity home = start();
        home.findViewById(R.id.bottom_live_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        login();
        // A static switch the go-live path reads; 1 makes it check the user's name verification
        // first.
        VshowApp.ISNEEDAUTH = 1;
        home.findViewById(R.id.bottom_live_layout).performClick();
        // the server's user 10004 is not verified yet (status 0): the dialog asks first
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        Intent auth = shadowOf(home).getNextStartedActivity();
        assertEquals(AuthCheckActivity.class.getName(), auth.getComponent().getClassName());
        // The check page's URL carries the user and the server's status 0.
        assertTrue(auth.getStringExtra("webViewUrl").endsWith("verify.html?vsId=10004&status=0"));
        AuthCheckActivity authPage = Robolectric.buildActivity(AuthCheckActivity.class, auth).setup().get();
        assertEquals(home.getString(R.string.name_auth),
                ((TextView) authPage.findViewById(R.id.textView_tab_name)).getText().toString());

        // With the switch at 0, go-live skips the check and opens the room screen directly, with
        // extraUiType 1.
        VshowApp.ISNEEDAUTH = 0;
        home.findViewById(R.id.bottom_live_layout).performClick();
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(1, live.getIntExtra("extraUiType", 0));
    }

    @Test
    public void mineTabAsksForLoginAndShowsTheMinePageOnceLoggedIn() throws Exception {
        VshowActivity home = start();
        home.findViewById(R.id.bottom_mine_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        login();
        waitForView(home, R.id.js_webview_mine_page);
    }

    @Test
    public void afterTheHomeKeyAScreenComingBackShowsTheStartScreenOnce() {
        // App start-up already recorded WeShowService as started; building it here gives a running
        // instance to receive the broadcast.
        assertEquals(WeShowService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
        WeShowService watcher = Robolectric.buildService(WeShowService.class).create().get();
        // ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey is what the system sends when Home is
        // pressed.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();

        Intent toFollows = new Intent(RuntimeEnvironment.getApplication(), AllSubscribeActivity.class);
        AllSubscribeActivity screen = Robolectric.buildActivity(AllSubscribeActivity.class, toFollows).setup().get();
        // The first screen created after Home starts StartActivity over itself.
        Intent startScreen = shadowOf(screen).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), startScreen.getComponent().getClassName());
        StartActivity ad = Robolectric.buildActivity(StartActivity.class, startScreen).setup().get();
        // Skipping the ad finishes the start screen.
        click(ad.findViewById(R.id.start_ad_pass_btn));
        assertTrue(ad.isFinishing());

        Robolectric.buildActivity(AllSubscribeActivity.class, toFollows).setup();
        // A second screen starts nothing more, so the start screen shows once per Home press.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Ends the watcher built here before the test returns.
        watcher.onDestroy();
    }

    /** What the page's script does: WebViewJavascriptBridge.callHandler(name, data). */
    private static void pageCalls(WebView page, String handler, String data) throws Exception {
        // The bridge is only known as the object the WebView exposes, so its send method is looked
        // up by reflection. It is called with the handler name, the JSON data and a third, empty
        // string.
        Object bridge = shadowOf(page).getJavascriptInterface("WebViewJavascriptBridgeNative");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.invoke(bridge, handler, data, "");
        // Runs what the handler posted, so the caller can check the started activity or dialog
        // right away.
        idle();
    }
}
