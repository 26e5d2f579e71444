/*
 * Drives SearchActivity under Robolectric. Each test types a key into the search field, clicks the
 * search button, and waits for the result list, the empty tip or the retry view. Expected rooms
 * come from Screens.server with the query the screen is expected to send (numStart 0, numOffset
 * 30), so counts and names follow the server's data. The failure test registers a failing answer
 * and calls restoreHttp before the retry, so the retry reaches the server again.
 */
package com.solrorel.live.yese.search;

import static com.solrorel.live.yese.Screens.answer;
import static com.solrorel.live.yese.Screens.click;
import static com.solrorel.live.yese.Screens.freshProcess;
import static com.solrorel.live.yese.Screens.restoreHttp;
import static com.solrorel.live.yese.Screens.server;
import static com.solrorel.live.yese.Screens.waitForText;
import static com.solrorel.live.yese.Screens.waitForView;
import static com.solrorel.live.yese.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.live.LiveActivity;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The search screen against the replacement server: a key gives its rooms, a second key with
 * another count replaces them, a key without rooms gives the empty page, a failed request the
 * retry view.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Built anew before each test, after freshProcess.
     */
    private SearchActivity mSearch;

    @Before
    public void openSearch() {
        freshProcess();
        mSearch = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    @Test
    public void searchesShowTheServersMatchesAndOpenARoom() throws Exception {
        JSONArray all = rooms("的");
        search("的");
        ListView list = (ListView) waitForView(mSearch, R.id.search_list_view);
        // The list must lay out one row per room the server returns for the key.
        waitUntil(() -> list.getChildCount() == all.length());
        // Picasso hands its loads over in batches timed on the clock, which the test moves.
        waitUntil(() -> {
            // Each poll moves the main looper's clock by 20 ms and runs what came due, until the
            // first row's level icon has its image.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return ((ImageView) list.getChildAt(0).findViewById(R.id.search_level_iv)).getDrawable() != null;
        });

        // A second key with a different count, so rows kept or appended from the first search
        // would show up as a mismatch.
        JSONArray one = rooms("小美");
        search("小美");
        // Both the adapter's count and the laid-out rows must match the new results, so no rows of
        // the first search remain.
        waitUntil(() -> list.getAdapter().getCount() == one.length() && list.getChildCount() == one.length());
        click(waitForText(mSearch, one.getJSONObject(0).getString("roomName")));
        Intent room = shadowOf(mSearch).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(one.getJSONObject(0).getInt("roomId"), room.getIntExtra("extraRoomId", 0));
    }

    @Test
    public void aKeyWithoutRoomsShowsTheEmptyPage() {
        search("没有这个房间");
        waitForText(mSearch, mSearch.getString(R.string.search_empty_tip));
    }

    @Test
    public void aFailedSearchShowsRetryWhichSearchesTheSameKeyAgain() throws Exception {
        List<String> asked = new ArrayList<>();
        // A null reply makes the search request fail, and asked records what each served request
        // sent.
        answer("room!searchRoomList", asked, null);
        search("小美");
        waitForText(mSearch, mSearch.getString(R.string.refresh_data_got_failed_title));

        // Requests go back to the server, so the retry gets real rooms.
        restoreHttp();
        click(mSearch.findViewById(R.id.refresh_btn));
        waitForText(mSearch, rooms("小美").getJSONObject(0).getString("roomName"));
        // asked.get(0) is the failed first request: the key URL-encoded as UTF-8, with the same
        // paging that rooms() puts in its query, numStart 0 and numOffset 30.
        assertEquals("searchKey=" + URLEncoder.encode("小美", "UTF-8") + "&numStart=0&numOffset=30", asked.get(0));
    }

    private void search(String key) {
        ((EditText) mSearch.findViewById(R.id.search_edit_text)).setText(key);
        mSearch.findViewById(R.id.search_btn).performClick();
    }

    private static JSONArray rooms(String key) throws Exception {
        // The key is URL-encoded as UTF-8, and the reply's list array holds the rooms expected for
        // that key.
        return server("/room!searchRoomList?numStart=0&numOffset=30&searchKey=" + URLEncoder.encode(key, "UTF-8"))
                .getJSONArray("list");
    }
}
