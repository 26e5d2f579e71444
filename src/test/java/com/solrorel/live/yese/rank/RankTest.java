/*
 * Builds the rank screens under Robolectric and checks them against replies read from
 * Screens.server or serverText, so expected names, counts and ids come from the same data the
 * screens get rather than from fixed values. Tests that need an odd reply take the server's reply,
 * change it (an emptied or missing list, a gift without its list) and register it with
 * Screens.answer before building the activity that asks for it. A detail is opened through the
 * overview's row, so the detail activity gets the intent extras the overview really sends. Each
 * test starts from freshProcess.
 */
package com.solrorel.live.yese.rank;

import static com.solrorel.live.yese.Screens.answer;
import static com.solrorel.live.yese.Screens.click;
import static com.solrorel.live.yese.Screens.freshProcess;
import static com.solrorel.live.yese.Screens.server;
import static com.solrorel.live.yese.Screens.waitForText;
import static com.solrorel.live.yese.Screens.waitForView;
import static com.solrorel.live.yese.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.BackTitleActivity;
import com.solrorel.live.yese.live.LiveActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The ranks from the replacement server, computed from the gifts sent: the overview of the three
 * lists, a list's detail by period (a shower's row opens the room), the gift stars of this and last
 * week, and a detail reply that lacks one of its period lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class RankTest {

    @Before
    public void fresh() {
        freshProcess();
    }

    @Test
    public void overviewShowsTheTopOfEachListAndOpensDetailAndGiftStars() throws Exception {
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        JSONObject menu = server("/rank!getRankMenuForMobi.action?num=3");
        waitForText(rank, rank.getString(R.string.rank_rose_title));
        // The rich title's row is expected to show userRankList, so that list's first nickName is
        // what the row's first item must display.
        String topGiver = menu.getJSONArray("userRankList").getJSONObject(0).getString("nickName");
        // The title's grandparent is taken as the whole list row, and the first item and the more
        // button are looked up inside it, so this relies on that nesting in the row layout.
        View richRow = (View) waitForText(rank, rank.getString(R.string.rank_rich_title)).getParent().getParent();
        assertEquals(topGiver, ((android.widget.TextView) richRow.findViewById(R.id.rank_data_first_item)
                .findViewById(R.id.rank_user_name_tv)).getText().toString());

        click(richRow.findViewById(R.id.rank_data_view_more_layout));
        // getNextStartedActivity takes the intent off the queue, so the gift-star check below sees
        // only that later start.
        Intent detail = shadowOf(rank).getNextStartedActivity();
        assertEquals(RankDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Type 0 belongs to the rich list, and openDetail's titles array keeps the same order
        // (rich 0, shower 1, rose 2). The default of -1 makes a missing extra fail instead of
        // passing as 0.
        assertEquals(0, detail.getIntExtra(RankDetailActivity.EXTRA_RANK_DATA_TYPE, -1));
        assertEquals(rank.getString(R.string.rank_rich_title), detail.getStringExtra(BackTitleActivity.EXTRA_TITLE_NAME));

        click(rank.findViewById(R.id.rank_gift_star_more_layout));
        assertEquals(GiftStarDetailActivity.class.getName(),
                shadowOf(rank).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyListOfTheMenuShowsNoDataUntilItsRowIsReusedForAFullList() throws Exception {
        // JSONObject.put returns the same object, so menu is the server's reply with roseRankList
        // replaced by an empty array.
        JSONObject menu = server("/rank!getRankMenuForMobi.action?num=3").put("roseRankList", new JSONArray());
        // The empty list collects the requests this answer serves; this test doesn't read it.
        answer("rank!getRankMenuForMobi.action", new ArrayList<>(), menu.toString());
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        View roseRow = (View) waitForText(rank, rank.getString(R.string.rank_rose_title)).getParent().getParent();
        assertEquals(View.VISIBLE, roseRow.findViewById(R.id.rank_no_data_layout).getVisibility());

        ListView list = (ListView) roseRow.getParent();
        // Asks the adapter for the row two positions above the rose row and hands it the rose row
        // to reuse, as a ListView does when recycling. That row's list was left as the server gave
        // it, so the reused view has to hide the no-data layout again and show the data layout.
        View reused = list.getAdapter().getView(list.getPositionForView(roseRow) - 2, roseRow, list);
        assertEquals(View.GONE, reused.findViewById(R.id.rank_no_data_layout).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.rank_data_layout).getVisibility());
    }

    @Test
    public void detailShowsThePeriodsAndAShowersRowOpensTheRoom() throws Exception {
        // Type 1 opens the shower list, which is titles[1] in openDetail.
        RankDetailActivity detail = openDetail(1);
        ViewPager pager = (ViewPager) waitForView(detail, R.id.rank_detail_viewpager);
        TabLayout tabs = detail.findViewById(R.id.rank_detail_tablayout);
        assertEquals(4, tabs.getTabCount());
        // The pager opens on its second period page, not the first.
        assertEquals(1, pager.getCurrentItem());

        // The top entry of weekList gives the name to click and the roomId the room intent must
        // carry.
        JSONObject top = server("/rank!showerRankList.action").getJSONArray("weekList").getJSONObject(0);
        click(waitForText(detail, top.getString("nickName")));
        // The start may come after the click returns, so this polls with peekNextStartedActivity,
        // which leaves the intent queued for the next line to take.
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent room = shadowOf(detail).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        // extraRoomId defaults to 0 here, so a missing extra fails unless the room id itself is 0.
        assertEquals(top.getInt("roomId"), room.getIntExtra("extraRoomId", 0));
    }

    @Test
    public void aDetailReplyWithoutOneOfItsListsShowsNoData() throws Exception {
        JSONObject board = server("/rank!showerRankList.action");
        // Only monthList goes, and the other period lists stay. The detail must still build all
        // four pages and show the no-data text on one of them.
        board.remove("monthList");
        answer("rank!showerRankList.action", new ArrayList<>(), board.toString());
        RankDetailActivity detail = openDetail(1);
        ViewPager pager = (ViewPager) waitForView(detail, R.id.rank_detail_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        waitForText(detail, detail.getString(R.string.rank_no_data));
    }

    @Test
    public void giftStarsShowThisWeeksAndLastWeeksGifts() throws Exception {
        // The title extra is set by hand because the activity is built directly, not started from
        // the overview.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftStarDetailActivity.class)
                .putExtra(BackTitleActivity.EXTRA_TITLE_NAME, "本周礼物之星");
        Activity stars = Robolectric.buildActivity(GiftStarDetailActivity.class, intent).setup().get();
        // The gift-star reply is a JSON array of weeks: index 0 is this week and index 1 is last
        // week, and each week is an array of gift objects.
        JSONArray weeks = new JSONArray(com.solrorel.live.yese.Screens.serverText("/giftRank!getNewGiftStars.action"));
        JSONObject thisWeek = weeks.getJSONArray(0).getJSONObject(0);
        ViewPager pager = (ViewPager) waitForView(stars, R.id.gift_star_viewpager);
        waitForText(stars, thisWeek.getString("giftName"));
        // The pager's second child is taken as last week's ListView, and its adapter must hold one
        // item per gift of week 1.
        ListView lastWeekList = (ListView) pager.getChildAt(1);
        assertEquals(weeks.getJSONArray(1).length(), lastWeekList.getAdapter().getCount());
    }

    @Test
    public void aGiftStarWithoutItsListsEndsThatWeeksListThere() throws Exception {
        JSONArray weeks = new JSONArray(com.solrorel.live.yese.Screens.serverText("/giftRank!getNewGiftStars.action"));
        // Copied through its text, so removing list leaves untouched the original object that is
        // placed at positions 0 and 2 below.
        JSONObject broken = new JSONObject(weeks.getJSONArray(0).getJSONObject(0).toString());
        broken.remove("list");
        // This week holds a full gift, then the copy without list, then the full gift again. Last
        // week is empty.
        JSONArray thisWeek = new JSONArray().put(weeks.getJSONArray(0).getJSONObject(0)).put(broken)
                .put(weeks.getJSONArray(0).getJSONObject(0));
        answer("giftRank!getNewGiftStars.action", new ArrayList<>(),
                new JSONArray().put(thisWeek).put(new JSONArray()).toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftStarDetailActivity.class)
                .putExtra(BackTitleActivity.EXTRA_TITLE_NAME, "本周礼物之星");
        Activity stars = Robolectric.buildActivity(GiftStarDetailActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) waitForView(stars, R.id.gift_star_viewpager);
        waitForText(stars, thisWeek.getJSONObject(0).getString("giftName"));
        // Only the gift before the broken entry makes it into this week's list, and the third,
        // complete gift is not reached.
        assertEquals(1, ((ListView) pager.getChildAt(0)).getAdapter().getCount());
    }

    /** Opens a list's detail as the app does: from its row of the overview. */
    private static RankDetailActivity openDetail(int type) {
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        // The titles are in type order, so titles[type] is the row whose more button sends that
        // type.
        String[] titles = {rank.getString(R.string.rank_rich_title), rank.getString(R.string.rank_shower_title),
                rank.getString(R.string.rank_rose_title)};
        View row = (View) waitForText(rank, titles[type]).getParent().getParent();
        click(row.findViewById(R.id.rank_data_view_more_layout));
        // The detail is built from the very intent the overview started, keeping its type and
        // title extras.
        Intent intent = shadowOf(rank).getNextStartedActivity();
        return Robolectric.buildActivity(RankDetailActivity.class, intent).setup().get();
    }
}
