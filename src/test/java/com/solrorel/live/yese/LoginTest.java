/*
 * Logs in through LoginActivity by QQ and by WeChat, creating each SDK's answering activity
 * directly. It checks the outcome against the stub server's user record, the stored flags and a
 * listener registered before each test. Login replies arrive on another thread, so the local
 * waitUntil sleeps and idles the main looper until a condition holds. Other tests restart the
 * application object over the same base context, log out from the settings page, get kicked by a
 * second IM connection, or make the IM token request fail, following the user id that the Rong
 * client reports.
 */
package com.solrorel.live.yese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.solrorel.live.yese.common.BackTitleActivity;
import com.solrorel.live.yese.mine.MineActivity;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.mine.listener.LoginListener;
import com.solrorel.live.yese.mine.listener.LoginListenerManager;
import com.solrorel.live.yese.storage.ConfigureStorage;
import com.solrorel.live.yese.wxapi.WXEntryActivity;
import com.tencent.connect.common.AssistActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.rong.imlib.RongIMClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ImService;
import stubserver.StubServer;

/**
 * QQ and WeChat login from LoginActivity against the replacement server, the login state kept over
 * a restart of the process, a login the server refuses, and logout from the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Every value the listener hears, in order. Tests compare its text, so "[true]" means exactly
     * one change, to logged in.
     */
    private final List<Boolean> mLoginChanges = new ArrayList<>();
    private final LoginListener mLoginListener = new LoginListener() {
        @Override
        public void loginStatusChanged(boolean isLoginNow) {
            mLoginChanges.add(isLoginNow);
        }
    };
    private Application mApp;

    /** The app (TestVshowApp) has started as a new process, with the replacement server running. */
    @Before
    public void listenToLogin() {
        mApp = RuntimeEnvironment.getApplication();
        // Registered on the application's manager for each test, so login changes the test causes
        // reach mLoginChanges.
        LoginListenerManager.getInstance(mApp).addLoginListener(mLoginListener);
    }

    @Test
    public void qqLoginEndsLoggedInWithTheServersUser() throws Exception {
        LoginActivity login = qqLogin();

        // The stored user must match the stub server's record for the same vsId in nickname,
        // balance and IM id.
        MineData mine = MineDataManager.getInstance(mApp).getMineData();
        assertTrue(mine.isLogin());
        JSONObject user = serverUser(mine.getMineId());
        assertEquals(user.getString("nickName"), mine.getMineName());
        assertEquals(user.getLong("balance"), mine.getBalanceCoin());
        assertEquals(user.getString("imId"), mine.getImId());
        // The QQ flag is stored along with the login.
        assertTrue(ConfigureStorage.getIsQQlogin(mApp));
        assertEquals("[true]", mLoginChanges.toString());
        assertEquals(mApp.getString(R.string.Login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
    }

    @Test
    public void weChatLoginEndsLoggedInAndClosesTheLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent fromWeChat = clickWeChat(login);

        // Creating the entry activity with WeChat's answer is what sends the login on to the
        // server; the test then waits for the login screen to close.
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).create();
        waitFor(login);

        MineData mine = MineDataManager.getInstance(mApp).getMineData();
        assertTrue(mine.isLogin());
        assertEquals(serverUser(mine.getMineId()).getString("nickName"), mine.getMineName());
        assertTrue(ConfigureStorage.getIsWXlogin(mApp));
        assertEquals("[true]", mLoginChanges.toString());
        assertEquals(mApp.getString(R.string.Login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRefusedByTheServerStaysLoggedOutAndSaysSo() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent fromWeChat = clickWeChat(login);
        // WeChat answers with an empty code: the server's WeChat access refuses the empty account id.
        SendAuth.Resp resp = new SendAuth.Resp();
        // The response is read from the extras, its code blanked and written back, so every other
        // field the WeChat answer carried stays the same.
        Bundle extras = fromWeChat.getExtras();
        resp.fromBundle(extras);
        resp.code = "";
        resp.toBundle(extras);
        fromWeChat.replaceExtras(extras);

        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).create();
        waitFor(login);

        assertFalse(MineDataManager.getInstance(mApp).getMineData().isLogin());
        assertFalse(ConfigureStorage.getIsLogin(mApp));
        // A refused login notifies no listener at all, not even with false.
        assertTrue(mLoginChanges.isEmpty());
        assertEquals(mApp.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        // The login screen closes on failure as well, after showing the failure toast.
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginSurvivesARestartOfTheProcess() throws Exception {
        qqLogin();
        int vsId = MineDataManager.getInstance(mApp).getMineData().getMineId();
        String name = MineDataManager.getInstance(mApp).getMineData().getMineName();

        // A second application object attached to the same base context reads the data the first
        // one stored. Application.attach is not public, hence the reflection.
        VshowApp restarted = new TestVshowApp();
        ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, mApp.getBaseContext()));
        // onCreate follows attach, in the order the platform calls them, and it is here that the
        // stored login is read back.
        restarted.onCreate();

        MineData mine = MineDataManager.getInstance(restarted).getMineData();
        assertTrue(mine.isLogin());
        assertEquals(vsId, mine.getMineId());
        assertEquals(name, mine.getMineName());
        // The restarted app's IM client signs in as that user.
        waitUntil(() -> mine.getImToken() != null);
        // The local waitUntil gives up silently after about five seconds, so this assertion is
        // what fails if the token never arrived.
        assertTrue(mine.getImToken() != null);
    }

    /** The IM connection follows the login: the user's IM id after login, the guest's after logout. */
    @Test
    public void logoutFromSettingsEndsTheLogin() throws Exception {
        qqLogin();
        String imId = MineDataManager.getInstance(mApp).getMineData().getImId();
        // The IM client connects as the user's IM id some time after the login completes.
        waitUntil(() -> imId.equals(RongIMClient.getInstance().getCurrentUserId()));
        assertEquals(imId, RongIMClient.getInstance().getCurrentUserId());
        // Cleared so that only the logout's change is counted.
        mLoginChanges.clear();
        // The title and fragment-index extras open MineActivity on the settings page that holds
        // the logout button.
        Intent settings = new Intent(mApp, MineActivity.class)
                .putExtra(BackTitleActivity.EXTRA_TITLE_NAME, "设置")
                .putExtra("showFragmentIndex", 4);
        MineActivity mine = Robolectric.buildActivity(MineActivity.class, settings).setup().get();

        mine.findViewById(R.id.login_out_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.logout_confirm).performClick();
        // Idling runs the work the confirm click posted before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(MineDataManager.getInstance(mApp).getMineData().isLogin());
        assertFalse(ConfigureStorage.getIsLogin(mApp));
        assertEquals("[false]", mLoginChanges.toString());
        assertTrue(mine.isFinishing());
        // After logout the IM client reconnects as the guest, whose id is held in the stored IM
        // token info.
        waitUntil(() -> !imId.equals(RongIMClient.getInstance().getCurrentUserId()));
        assertEquals(ConfigureStorage.getImTokenInfo(mApp).getImUserId(), RongIMClient.getInstance().getCurrentUserId());
    }

    /** The same user signs in on another device: this one is logged out, says so, and its IM thread goes on. */
    @Test
    public void aLoginOnAnotherDeviceEndsThisOne() throws Exception {
        qqLogin();
        String imId = MineDataManager.getInstance(mApp).getMineData().getImId();
        waitUntil(() -> imId.equals(RongIMClient.getInstance().getCurrentUserId()));
        mLoginChanges.clear();

        // A second connection with the same IM id plays the other device. Its callbacks do
        // nothing, since only this device's reaction is checked.
        ImService.get().connect(imId, new ImService.Client() {
            @Override
            public void onMessage(io.rong.imlib.model.Message message) {
            }

            @Override
            public void onKicked() {
            }
        });
        // The wait needs both the logout notice and the end of the im-kick thread, so the
        // assertions see the kick handling finished.
        waitUntil(() -> !mLoginChanges.isEmpty() && !kickThreadRuns());

        assertEquals("[false]", mLoginChanges.toString());
        assertFalse(ConfigureStorage.getIsLogin(mApp));
        assertEquals(mApp.getString(R.string.kick_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(kickThreadRuns());
    }

    /**
     * Looks through all threads for one named im-kick that is still alive.
     */
    private static boolean kickThreadRuns() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("im-kick") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** The user's IM token can't be fetched: the connection is given up after one try, not tried again and again. */
    @Test
    public void anImTokenThatCannotBeFetchedIsAskedForOnce() throws Exception {
        // The client's first connection is allowed to finish before the token request is replaced,
        // so only requests made after the login are recorded.
        waitUntil(() -> RongIMClient.getInstance().getCurrentUserId() != null);
        List<String> asked = new ArrayList<>();
        // A null answer makes every token request fail and records each query string.
        Screens.answer("/im!getImToken.action", asked, null);

        qqLogin();
        // Waits for a second request that should never come, so the loop runs its full five
        // seconds before the count is checked.
        waitUntil(() -> asked.size() > 1);

        assertEquals(1, asked.size());
        // The single request asks for the logged-in user's IM id.
        assertEquals("userId=" + MineDataManager.getInstance(mApp).getMineData().getImId(), asked.get(0));
    }

    /**
     * Taps QQ on a new LoginActivity, lets the QQ side answer and waits for the login to end.
     */
    private LoginActivity qqLogin() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_qq_btn).performClick();
        // The QQ button starts the SDK's AssistActivity for a result. That activity is created
        // from the same intent, and its result is handed back to the login screen as the platform
        // would.
        ShadowActivity.IntentForResult toQQ = shadowOf(login).getNextStartedActivityForResult();
        ActivityController<AssistActivity> qq = Robolectric.buildActivity(AssistActivity.class, toQQ.intent).create();
        ShadowActivity qqShadow = shadowOf(qq.get());
        shadowOf(login).receiveResult(toQQ.intent, qqShadow.getResultCode(), qqShadow.getResultIntent());
        waitFor(login);
        return login;
    }

    /** Taps WeChat; returns the intent with which WeChat answers (it starts WXEntryActivity). */
    private Intent clickWeChat(LoginActivity login) {
        login.findViewById(R.id.login_weixin_btn).performClick();
        // The WeChat start is queued on the application rather than on the login activity.
        Intent fromWeChat = shadowOf(mApp).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), fromWeChat.getComponent().getClassName());
        return fromWeChat;
    }

    /** Runs the main looper until the activity finishes (the login reply arrives on OkHttp's thread). */
    private static void waitFor(Activity activity) throws InterruptedException {
        waitUntil(activity::isFinishing);
    }

    /**
     * Runs up to 200 rounds of a 25 ms sleep followed by a main looper idle, about five seconds in
     * all. It returns without failing if done never holds, and it idles once more either way so
     * work posted during the last round still runs.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject serverUser(int vsId) throws Exception {
        // The user record is fetched straight from the stub server, using the base address
        // StubServer.start() gives, so it can be compared with what the app stored.
        URLConnection connection = new URL(StubServer.start() + "/room!getUserInfoAll?vsId=" + vsId).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("userInfo");
        }
    }
}
