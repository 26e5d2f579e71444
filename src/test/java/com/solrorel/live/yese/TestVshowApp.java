/*
 * Replaces the app's Application for the tests. onCreate first makes sure the server is running
 * and waits a bounded time for calls still running on the previous HttpManager. Only then does it
 * clear the static mSelf of each listed class and the IM token cached in ConfigureStorage, reset
 * isLivingNow and give the shadow ActivityManager a process list. All of this happens before
 * VshowApp.onCreate, so the app's own start-up already sees the fresh state. onTerminate waits
 * again, so that replies to the ending test's calls arrive while its looper still runs.
 */
package com.solrorel.live.yese;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Process;

import java.util.Collections;

import org.robolectric.util.ReflectionHelpers;

import com.solrorel.live.yese.dataManager.http.HttpManager;

import okhttp3.OkHttpClient;
import stubserver.StubServer;

/**
 * The app's Application as the tests run it (robolectric.properties names it). Each test starts
 * the app as a new process would: the replacement server and IM service of stubs/ run before the
 * app, so its first request already goes to them; the app's singletons made by an earlier test
 * (which hold that test's Context and data folders) are gone; and the host lists the app's own
 * process, as a device does (Robolectric's list is empty after the first test).
 */
public class TestVshowApp extends VshowApp {

    /**
     * Each name must hold its instance in a static field named mSelf, which onCreate sets to null.
     */
    private static final String[] SINGLETONS = {
            "com.solrorel.live.yese.dataManager.http.HttpManager",
            "com.solrorel.live.yese.dataManager.DataManager",
            "com.solrorel.live.yese.dataManager.ImDataManager",
            "com.solrorel.live.yese.mine.data.MineDataManager",
            "com.solrorel.live.yese.mine.listener.LoginListenerManager",
            "com.solrorel.live.yese.mine.listener.BalanceListenerManager",
            "com.solrorel.live.yese.mine.listener.RefreshMineDataListenerManager",
            "com.solrorel.live.yese.player.data.PlayerDataManager",
            "com.solrorel.live.yese.player.gift.GiftDefine",
            "com.solrorel.live.yese.live.data.LiveDataManager",
            "com.solrorel.live.yese.main.data.LiveDataManager",
            "com.solrorel.live.yese.Latest.data.LatestDataManager",
            "com.solrorel.live.yese.rank.data.RankDataManager",
            "com.solrorel.live.yese.search.data.SearchDataManager",
            "com.solrorel.live.yese.subscribe.data.SubscribeDataManager",
            "com.solrorel.live.yese.shop.ShopMananger",
            "com.solrorel.live.yese.download.VShowDownloader",
            "com.solrorel.live.yese.common.textShow.SmileyParser",
    };

    @Override
    public void onCreate() {
        StubServer.start();
        // Runs before the reset below, so it waits on the earlier test's HttpManager and its
        // client.
        awaitEarlierRequests();
        for (String name : SINGLETONS) {
            try {
                ReflectionHelpers.setStaticField(Class.forName(name), "mSelf", null);
            } catch (ClassNotFoundException e) {
                // not in the build yet
            }
        }
        ReflectionHelpers.setStaticField(com.solrorel.live.yese.storage.ConfigureStorage.class, "mImTokenInfo", null);
        // Reset to false before the app's start-up runs.
        isLivingNow = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // A single entry with this package name and pid, as a device reports the app's own running
        // process.
        shadowOf(activityManager).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(getPackageName(), Process.myPid(), null)));
        // Runs last, so the app starts against the running server and the cleared state.
        super.onCreate();
    }

    /** The test ends: its requests' replies come now, before its main looper is cleared. */
    @Override
    public void onTerminate() {
        awaitEarlierRequests();
        super.onTerminate();
    }

    /**
     * Lets replies to an earlier test's requests arrive before its singletons go, so that they are
     * not handled by this test's app (bounded: a callback may block its thread for good).
     */
    private static void awaitEarlierRequests() {
        // The dispatcher of HttpManager's private client counts the calls still running.
        OkHttpClient client = ReflectionHelpers.getField(HttpManager.getInstance(), "mOkHttpClient");
        // At most 25 rounds of 20 ms, about half a second; it returns as soon as no call is
        // running, or at once when interrupted.
        for (int i = 0; i < 25 && client.dispatcher().runningCallsCount() > 0; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
