/*
 * Checks the older native mine page against the replacement server. It checks that the page shows
 * the logged-in user's name and id, that its badge entry opens MineActivity's badge list, and that
 * a row's CheckBox switches whether the server has that badge in use. The server is the judge
 * throughout: badgeInUse asks getAllBadge for the current inUse flag, and each toggle is awaited
 * until that answer changes. row finds a badge's position by the title the adapter binds, so no
 * order is assumed.
 */
package com.solrorel.live.yese.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrorel.live.yese.LoginActivity;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.mine.data.MineData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The older native mine page (MineFragment with MineLogoView, and WebMineFragment), which the app
 * builds nowhere but which works when shown, and the badge list with its show toggles that it
 * leads to (MineActivity index 1).
 */
@RunWith(RobolectricTestRunner.class)
public class MineBadgeTest extends MineTestBase {

    @Test
    public void oldMinePageShowsTheUserAndItsBadgeEntryTogglesABadge() throws Exception {
        MineData mine = qqLogin("qq-openid-10004");
        Activity host = showInHost(MineFragment::new);
        assertTrue(MinePageTest.shows(host.findViewById(android.R.id.content), mine.getMineName()));
        assertTrue(MinePageTest.shows(host.findViewById(android.R.id.content),
                String.format(mApp.getString(R.string.mine_user_id), String.valueOf(mine.getMineId()))));

        host.findViewById(R.id.mine_badge_layout).performClick();
        MineActivity badges = open(MineActivity.class);
        ListView list = (ListView) badges.findViewById(R.id.mine_badge_detail_list_view);
        // The list is awaited at exactly two rows, so a user with any other number of badges fails
        // here.
        await(() -> list.getAdapter().getCount() == 2);
        int guard = row(list, "守护");
        // Read from the server before the toggle is touched, so the CheckBox must mirror the
        // server's state as bound.
        boolean wearing = badgeInUse(mine.getMineId(), "守护");
        CheckBox toggle = (CheckBox) list.getAdapter().getView(guard, null, list).findViewById(R.id.mine_badge_btn);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals(wearing, toggle.isChecked());

        toggle.performClick();
        // The click alone must reach the server; the test polls until the server reports the
        // opposite of what was read before.
        await(() -> badgeInUse(mine.getMineId(), "守护") != wearing);
    }

    @Test
    public void aRecycledBadgeRowTogglesNoOtherBadge() throws Exception {
        MineData mine = qqLogin("qq-openid-10004");
        Activity host = showInHost(MineFragment::new);
        host.findViewById(R.id.mine_badge_layout).performClick();
        MineActivity badges = open(MineActivity.class);
        ListView list = (ListView) badges.findViewById(R.id.mine_badge_detail_list_view);
        await(() -> list.getAdapter().getCount() == 2);
        ListAdapter adapter = list.getAdapter();
        int rich = row(list, "土豪");
        int guard = row(list, "守护");
        // Make the two badges differ, then bind the first row's view to the other badge.
        CheckBox richToggle = (CheckBox) adapter.getView(rich, null, list).findViewById(R.id.mine_badge_btn);
        // If both badges are in the same state, one is clicked first so they differ. A toggle
        // wrongly carried over on the recycled view then shows up as a change.
        if (badgeInUse(mine.getMineId(), "土豪") == badgeInUse(mine.getMineId(), "守护")) {
            richToggle.performClick();
            await(() -> badgeInUse(mine.getMineId(), "土豪") != badgeInUse(mine.getMineId(), "守护"));
        }
        boolean richWorn = badgeInUse(mine.getMineId(), "土豪");
        // A view bound to the 土豪 row is passed back as convertView for the 守护 row, as a ListView
        // does when it scrolls.
        View recycled = adapter.getView(rich, null, list);
        adapter.getView(guard, recycled, list);

        // There is nothing to poll for, since the expected outcome is that no request is made; a
        // fixed wait gives any stray request time to reach the server.
        Thread.sleep(500);
        assertEquals(richWorn, badgeInUse(mine.getMineId(), "土豪"));
        assertEquals(!richWorn, badgeInUse(mine.getMineId(), "守护"));
    }

    @Test
    public void webMinePageSendsALoggedOutUserToLogin() throws Exception {
        Activity host = showInHost(WebMineFragment::new);
        // Shown with no login, the page still sets the tab title.
        assertEquals(mApp.getString(R.string.title_tab_name_mine),
                ((TextView) host.findViewById(R.id.textView_tab_name)).getText().toString());
        // No tap is made: showing the page logged out is enough to start LoginActivity.
        started(LoginActivity.class);
    }

    private static int row(ListView list, String name) {
        // Binds each position with a fresh view (convertView null) and compares the bound title
        // text, so the result never depends on a recycled view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.mine_badge_name_tv);
            if (name.equals(title.getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no badge " + name);
    }

    private static boolean badgeInUse(int vsId, String name) {
        try {
            // Asks the server anew on every call; the badge counts as worn when its inUse is 1.
            JSONArray list = server("/room!getAllBadge?vsId=" + vsId).getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject badge = list.getJSONObject(i);
                if (name.equals(badge.getString("name"))) {
                    return badge.getInt("inUse") == 1;
                }
            }
        } catch (Exception e) {
            // JSON and network errors become assertion failures, so callers need no throws clause.
            throw new AssertionError(e);
        }
        // Reached when the server's list has no badge with this name.
        throw new AssertionError("no badge " + name);
    }
}
