/*
 * Drives the home activity VshowActivity through Robolectric against the replacement server, and
 * compares what its screens show with what the server returns for the same requests. The
 * statically imported Screens helpers start the home, wait for lists, replace or delay answers and
 * restore normal HTTP. Where a test replaces an answer with answer(), it passes a list that
 * collects the query strings asked, so the request parameters can be checked after the screen has
 * reacted. Started screens are mostly checked through the shadow's queue of started intents.
 */
package com.solrorel.live.yese;

import static com.solrorel.live.yese.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.live.LiveActivity;
import com.solrorel.live.yese.mine.listener.LoginListener;
import com.solrorel.live.yese.player.gift.GiftDefine;
import com.solrorel.live.yese.mine.listener.LoginListenerManager;
import com.solrorel.live.yese.main.LiveListView;
import com.solrorel.live.yese.rank.RankActivity;
import com.solrorel.live.yese.search.SearchActivity;
import com.solrorel.live.yese.subscribe.AllSubscribeActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The launcher screen against the replacement server: the start-up window and the signature
 * warning over the home page, back handling, the hot list with its banner, paging and failure
 * view, the latest and follow pages, the top and bottom bar entries and room links.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs before every test. The tests rely on Screens.freshProcess clearing state between them;
     * the logged-out follow test, for one, expects no login even when a login test ran before it.
     */
    @Before
    public void freshProcess() {
        Screens.freshProcess();
    }

    /**
     * Back is ignored while the start-up window is up. Once the pass button has removed the
     * window, the first back only shows the exit toast and the second finishes the activity.
     */
    @Test
    public void startUpWindowCoversTheHomeAndBackIsIgnoredUntilItGoes() {
        VshowActivity home = start();
        // The pass button is looked up in the decor view rather than the content view. Its later
        // absence is how the test tells that the window has gone.
        View pass = home.getWindow().getDecorView().findViewById(R.id.start_ad_pass_btn);
        assertNotNull(pass);
        // the window fetches the server's gift list
        waitUntil(() -> GiftDefine.getInstance(home).getGiftData(2) != null);

        // While the window is shown, back gives no toast and does not finish the activity.
        home.onBackPressed();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(home.isFinishing());

        pass.performClick();
        assertNull(home.getWindow().getDecorView().findViewById(R.id.start_ad_pass_btn));
        // The first back after the window has gone shows the exit toast but keeps the activity
        // open.
        home.onBackPressed();
        assertEquals(home.getString(R.string.back_press_toast_text), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * Advancing the main looper's clock by five seconds, with no click, is enough for the window
     * to remove itself.
     */
    @Test
    public void startUpWindowGoesByItselfAfterFiveSeconds() {
        VshowActivity home = start();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertNull(home.getWindow().getDecorView().findViewById(R.id.start_ad_pass_btn));
    }

    /**
     * The warning is the latest dialog shown when the home starts, and its title and cancel texts
     * come from the app's string resources.
     */
    @Test
    public void signatureWarningShowsOverAWorkingHome() {
        VshowActivity home = start();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(home.getString(R.string.dialog_warnning),
                ((TextView) warning.findViewById(R.id.title)).getText().toString());
        assertEquals(home.getString(R.string.update_closeApp),
                ((TextView) warning.findViewById(R.id.update_cancal)).getText().toString());
        // The hot list still loads under the dialog, so the warning does not block the home.
        hotList(home);
    }

    /**
     * Compares the hot list with the server's first page of 30 rooms, then checks the intents that
     * a room row and a banner page start.
     */
    @Test
    public void hotListShowsTheServersBannersAndRoomsAndOpensThem() throws Exception {
        VshowActivity home = start();
        ListView list = hotList(home).getRefreshableView();
        JSONObject rooms = server("/room!getRoomListForMobile?numStart=0&numOffset=30");
        int roomCount = rooms.getJSONArray("list").length();
        // The adapter holds one banner row ahead of the rooms, so 30 rooms give 31 items.
        assertEquals(1 + roomCount, list.getAdapter().getCount());

        JSONObject first = rooms.getJSONArray("list").getJSONObject(0);
        // Child 0 is the banner row, so child 1 is the first room.
        View row = list.getChildAt(1);
        assertEquals(first.getString("roomName"),
                ((TextView) row.findViewById(R.id.live_large_room_content_tv)).getText().toString());
        row.performClick();
        Intent room = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        // The server's room id travels under extraRoomId; the default of 0 would show that the
        // extra was missing.
        assertEquals(first.getInt("roomId"), room.getIntExtra("extraRoomId", 0));

        ViewGroup pager = home.findViewById(R.id.banner_view_pager);
        pager.getChildAt(0).performClick();
        Intent banner = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), banner.getComponent().getClassName());
        // The banner link ends with vsId=0, the same id the logged-out follow page is compared
        // against; this test never logs in.
        assertTrue(banner.getStringExtra("webViewUrl").endsWith("?vsId=0"));
    }

    /**
     * Paging: the next-page request starts after the rooms already shown and asks for 60 more, and
     * a room already listed is not added a second time.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void pullingUpAddsTheNextPageWithoutRepeatingARoom() throws Exception {
        VshowActivity home = start();
        LiveListView hot = hotList(home);
        ListView list = hot.getRefreshableView();
        int before = list.getAdapter().getCount();
        // Adapter position before-1 is the last room, and because of the banner row its index in
        // the server list is before-2. With 31 items this is room index 29.
        JSONObject lastRoom = server("/room!getRoomListForMobile?numStart=0&numOffset=30")
                .getJSONArray("list").getJSONObject(before - 2);
        // The server holds one page only; the next page repeats the last room and brings a new one.
        JSONObject newRoom = new JSONObject(lastRoom.toString()).put("roomId", 29999).put("roomName", "新房间");
        List<String> asked = new ArrayList<>();
        answer("room!getRoomListForMobile", asked,
                "{\"list\":[" + lastRoom + "," + newRoom + "]}");

        // Selecting the last row scrolls the list to its end, so the pull-up is made from the
        // bottom.
        list.setSelection(before - 1);
        idle();
        pullUp(hot);
        waitUntil(() -> list.getAdapter().getCount() > before);

        // With before = 31 this reads numStart=30&numOffset=90. numStart counts the rooms already
        // shown, leaving out the banner row, and numOffset runs 60 past it.
        assertEquals("numStart=" + (before - 1) + "&numOffset=" + (before - 1 + 60), asked.get(0));
        // Only one row is added: the repeated last room is dropped and the new room kept.
        assertEquals(before + 1, list.getAdapter().getCount());
        // Scrolling to the new last position brings its row into view, so the last laid-out child
        // is the new room.
        list.setSelection(before);
        idle();
        TextView lastName = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.live_large_room_content_tv);
        assertEquals("新房间", lastName.getText().toString());
    }

    /**
     * A pull-down asks again from the start with the first page size, and it rebuilds the banner
     * from a fresh banner answer.
     */
    @Test
    public void pullingDownReloadsTheListFromTheServer() throws Exception {
        VshowActivity home = start();
        LiveListView hot = hotList(home);
        // The replacement list holds a single room under a new name, so the reloaded row can be
        // told apart from the old one.
        JSONObject only = server("/room!getRoomListForMobile?numStart=0&numOffset=30").getJSONArray("list")
                .getJSONObject(0).put("roomName", "刷新后的房间");
        List<String> asked = new ArrayList<>();
        answer("room!getRoomListForMobile", asked, "{\"list\":[" + only + "]}");
        ViewGroup pager = home.findViewById(R.id.banner_view_pager);
        // The banner's current page views are kept so the test can show that the reload builds new
        // ones.
        List<View> oldPages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            oldPages.add(pager.getChildAt(i));
        }
        JSONArray banners = new JSONArray(serverText("/banner!getBanner"));
        // The replacement banner answer holds the server's first two banners in swapped order.
        answer("banner!getBanner", new ArrayList<>(), new JSONArray().put(banners.get(1)).put(banners.get(0)).toString());

        pullDown(hot);
        // Two items means the banner row plus the one room of the replacement answer.
        waitUntil(() -> hot.getRefreshableView().getAdapter().getCount() == 2);
        // The reload asks for the first page again: from 0, for 30 rooms.
        assertEquals("numStart=0&numOffset=30", asked.get(0));
        waitForText(home, "刷新后的房间");
        // Every page the banner holds is built again for the reloaded banners.
        assertEquals(3, pager.getChildCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertFalse(oldPages.contains(pager.getChildAt(i)));
        }
    }

    /**
     * A null answer makes the room list request fail, which shows the retry view. Its button then
     * loads the list once normal answers are back.
     */
    @Test
    public void aFailedLoadShowsTheRetryViewAndRetryLoads() throws Exception {
        List<String> asked = new ArrayList<>();
        answer("room!getRoomListForMobile", asked, null);
        VshowActivity home = start();
        View retry = waitForView(home, R.id.refresh_btn);
        assertEquals(home.getString(R.string.refresh_data_got_failed_title),
                ((TextView) home.findViewById(R.id.refresh_title_tv)).getText().toString());

        // Normal answers are restored before the retry, so the retry's load can succeed.
        restoreHttp();
        retry.performClick();
        // Getting the hot list after the click checks that the retry has loaded it.
        hotList(home);
    }

    /**
     * Finishing one home and starting another gives the same hot list size and the same latest
     * title.
     */
    @Test
    public void aHomeBuiltAgainListsTheSameRooms() throws Exception {
        VshowActivity first = start();
        int hotRows = hotList(first).getRefreshableView().getAdapter().getCount();
        // The latest page is opened on the first home as well, so both pages have loaded once
        // before that home is finished.
        latestRoomTitle(first);
        first.finish();

        VshowActivity again = start();
        assertEquals(hotRows, hotList(again).getRefreshableView().getAdapter().getCount());
        assertEquals(newestRoomName(), latestRoomTitle(again).getText().toString());
    }

    @Test
    public void latestPageShowsTheNewestRooms() throws Exception {
        VshowActivity home = start();
        hotList(home);
        assertEquals(newestRoomName(), latestRoomTitle(home).getText().toString());
    }

    /** Opens the latest page and waits for the title of its first room. */
    private static TextView latestRoomTitle(VshowActivity home) {
        // The tab is picked by its shown title.
        clickTitle(home, "最新");
        View grid = waitForView(home, R.id.homepgae_latest_view);
        // The grid exists before its rows do, so the wait lasts until a room row has been bound
        // into it.
        waitUntil(() -> grid.findViewById(R.id.latest_room_title_tv) != null);
        return grid.findViewById(R.id.latest_room_title_tv);
    }

    /**
     * Reads the name of the first room in the server's new-room list (fetched with numOffset 100),
     * for comparison with the latest page.
     */
    private static String newestRoomName() throws Exception {
        return server("/room!getNewRoomList?numStart=0&numOffset=100").getJSONArray("list").getJSONObject(0)
                .getString("roomName");
    }

    /**
     * When logged out, the follow tab shows the login notice together with the server's
     * recommended rooms, and tapping the notice starts LoginActivity.
     */
    @Test
    public void followPageLoggedOutShowsRecommendationsAndAsksForLogin() throws Exception {
        VshowActivity home = start();
        hotList(home);
        clickTitle(home, "关注");
        View notify = waitForText(home, home.getString(R.string.subscribe_no_login_notify));
        // The recommendation answer is a bare JSON array rather than an object, so it is read as
        // text and parsed here instead of going through server().
        JSONObject recommended = new org.json.JSONArray(
                serverText("/room!getCollectionRecommendHomePage?vsId=0&num=1000")).getJSONObject(0);
        waitForText(home, recommended.getJSONObject("userInfo").getString("roomName"));

        click(notify);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * After login, the follow tab shows followed rooms by their owners' nicknames. The detail link
     * opens AllSubscribeActivity with the same rooms under the subscribe tab title.
     */
    @Test
    public void followPageLoggedInShowsFollowedRoomsAndTheFullList() throws Exception {
        login();
        VshowActivity home = start();
        hotList(home);
        clickTitle(home, "关注");
        JSONObject followed = server("/room!getCollectionHomePage?vsId=10004&numStart=0&numOffset=1000")
                .getJSONArray("list").getJSONObject(0);
        waitForText(home, followed.getJSONObject("userInfo").getString("nickName"));

        click(waitForText(home, home.getString(R.string.view_detail)));
        Intent all = shadowOf(home).getNextStartedActivity();
        assertEquals(AllSubscribeActivity.class.getName(), all.getComponent().getClassName());
        // The started intent is built into a real activity so that its list can be checked too.
        AllSubscribeActivity allScreen = Robolectric.buildActivity(AllSubscribeActivity.class, all).setup().get();
        waitForText(allScreen, followed.getJSONObject("userInfo").getString("nickName"));
        assertEquals(home.getString(R.string.title_tab_name_subscribe),
                ((TextView) allScreen.findViewById(R.id.textView_tab_name)).getText().toString());
    }

    /**
     * initSubscribeDataWithHttp loads both the recommended and the followed lists. The callback
     * must fire exactly once, with ok true and the followed rooms present, even though the
     * followed list arrives later.
     */
    @Test
    public void theFollowDataIsReportedOnceWhenBothListsHaveArrived() throws Exception {
        login();
        DataManager data = DataManager.getInstance(RuntimeEnvironment.getApplication());
        List<String> reports = new ArrayList<>();
        // Each report records ok and whether the stored subscribe data already holds
        // subscribeLiveDatas, so a report made before the followed list arrived would show false.
        DataManager.IHttpConnectResCallback callback = ok -> {
            try {
                reports.add(ok + " " + new JSONObject(data.getSubscribeDataStr()).has("subscribeLiveDatas"));
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        };
        // the followed list comes after the recommended one
        delay("room!getCollectionHomePage", 300);
        data.initSubscribeDataWithHttp(callback);
        waitUntil(() -> !reports.isEmpty());
        // The extra 500 ms gives a second report, if any, time to arrive; the list must still hold
        // a single entry.
        idleFor(500);
        assertEquals("[true true]", reports.toString());
    }

    /**
     * A listener whose referent is already cleared is removed during notification, and the live
     * listener still hears the login.
     */
    @Test
    public void aCollectedLoginListenerIsDroppedAndTheOthersStillHear() throws Exception {
        LoginListenerManager listeners = LoginListenerManager.getInstance(RuntimeEnvironment.getApplication());
        // The manager's list of weak references is reached by reflection so a reference with a
        // null referent can be added, as after garbage collection.
        List<WeakReference<LoginListener>> registered = ReflectionHelpers.getField(listeners, "mListenerMap");
        registered.add(new WeakReference<LoginListener>(null));
        List<Boolean> heard = new ArrayList<>();
        LoginListener listener = heard::add;
        listeners.addLoginListener(listener);

        login();
        idle();
        assertEquals("[true]", heard.toString());
        // After the login, every reference left still has a referent, so the cleared one was
        // dropped.
        for (WeakReference<LoginListener> left : registered) {
            assertNotNull(left.get());
        }
        // Keeps the listener strongly reachable up to this point, so its weak reference cannot be
        // cleared during the test.
        assertNotNull(listener);
    }

    @Test
    public void searchAndRankButtonsOpenTheirScreens() {
        VshowActivity home = start();
        home.findViewById(R.id.main_title_research).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.main_title_ranking).performClick();
        assertEquals(RankActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A yese room link resolves to the home activity as a browsable link. The home starts
     * LiveActivity for a numeric room id and starts nothing for ids such as undefined, 0 or abc.
     */
    @Test
    public void roomLinkOpensTheRoomAndABadLinkDoesNothing() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yese://room?roomId=20002"));
        // The BROWSABLE category is added before resolving, as a browser adds it to such links.
        assertEquals(VshowActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link.addCategory(Intent.CATEGORY_BROWSABLE), 0).activityInfo.name);
        VshowActivity home = Robolectric.buildActivity(VshowActivity.class, link).setup().get();
        // The room may be started after setup has returned, so the test waits until an intent is
        // queued before taking it.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent room = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(20002, room.getIntExtra("extraRoomId", 0));
        // videoType 1 opens the player full-screen
        assertEquals(2, room.getIntExtra("extraUiType", 0));

        home.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("yese://room?roomId=undefined")));
        home.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("yese://room?roomId=0")));
        home.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("yese://room?roomId=abc")));
        // 300 ms of looper time gives any delayed start a chance to happen before the test checks
        // that none did.
        idleFor(300);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * The custom action of a push tap stores the message on VshowApp and starts the home, which
     * forwards to the room named in the extras. An entry from another app, carrying
     * gotoplayerroomflag 2, starts the room in a new task.
     */
    @Test
    public void notificationEntryOpensTheRoom() {
        UMessage push = new UMessage();
        push.extra = new java.util.HashMap<>();
        push.extra.put("extraRoomId", "20001");
        push.extra.put("extraUiType", "3");
        push.extra.put("extraViewerNum", "");
        // The click handler the app registered with PushAgent is read by reflection and called as
        // the push library would call it on a tap.
        UmengNotificationClickHandler tap = ReflectionHelpers.getField(
                PushAgent.getInstance(RuntimeEnvironment.getApplication()), "mNotificationClickHandler");
        tap.dealWithCustomAction(RuntimeEnvironment.getApplication(), push);
        assertEquals(push, VshowApp.mMsg);
        // The handler starts the home from the application context, so its intent is taken from
        // the application's shadow.
        Intent fromPush = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VshowActivity home = Robolectric.buildActivity(VshowActivity.class, fromPush).setup().get();
        Intent room = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(20001, room.getIntExtra("extraRoomId", 0));

        // another app's entry opens the room in a task of its own
        home.onNewIntent(new Intent().putExtra("gotoplayerroomflag", 2).putExtra("extraRoomId", 20002));
        // This start is also queued on the application, not on the home activity.
        Intent fromApp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), fromApp.getComponent().getClassName());
        assertEquals(20002, fromApp.getIntExtra("extraRoomId", 0));
        assertTrue((fromApp.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

}
