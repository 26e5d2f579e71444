/*
 * Feeds GiftDefine the server's three gift arrays and checks how they are split into gifts and
 * horns, that a fresh instance reads them back from storage, and how the rose count moves.
 * GiftDefine is a singleton, so every test clears its static instance first to start from a known
 * state. The last test answers the rose pickup endpoint with an error and checks that
 * PlayerDataManager still calls back.
 */
package com.solrorel.live.yese.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solrorel.live.yese.Screens;
import com.solrorel.live.yese.player.data.PlayerDataManager;
import com.solrorel.live.yese.player.gift.GiftData;
import com.solrorel.live.yese.player.gift.GiftDefine;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The gift list from the server's reply, kept in storage for the next start, and the rose stock. */
@RunWith(RobolectricTestRunner.class)
public class GiftDefineTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Clearing mSelf makes getInstance build a new object, which is how the tests imitate the next
     * app start; whatever the new object holds must come from storage.
     */
    private static GiftDefine fresh(Context context) {
        ReflectionHelpers.setStaticField(GiftDefine.class, "mSelf", null);
        return GiftDefine.getInstance(context);
    }

    /**
     * Sorting the ids makes the checks independent of the order GiftDefine keeps its lists in.
     */
    private static List<Integer> ids(List<GiftData> list) {
        List<Integer> ids = new ArrayList<>();
        for (GiftData g : list) {
            ids.add(g.getGiftId());
        }
        java.util.Collections.sort(ids);
        return ids;
    }

    private void load() throws Exception {
        // Three arrays: ordinary gifts, horns, and a third list of counted items (rose 5, free
        // horn 7, lucky star 6) whose num becomes the item's stock.
        fresh(mContext).initGiftListFromHttp(
                new JSONArray("[{\"giftId\":1,\"giftName\":\"棒棒糖\",\"picUrl\":\"http://h/g1.png\",\"showPrice\":1,\"type\":1,\"canCount\":1},"
                        + "{\"giftId\":3,\"giftName\":\"跑车\",\"showPrice\":500,\"type\":2,\"canCount\":0}]"),
                new JSONArray("[{\"giftId\":8,\"giftName\":\"喇叭\",\"picUrl\":\"http://h/g8.png\",\"showPrice\":50,\"brief\":\"全站广播一次\"}]"),
                new JSONArray("[{\"giftId\":5,\"giftName\":\"玫瑰\",\"showPrice\":0,\"num\":4},"
                        + "{\"giftId\":7,\"giftName\":\"免费喇叭\",\"showPrice\":0,\"num\":2,\"brief\":\"免费全站广播\"},"
                        + "{\"giftId\":6,\"giftName\":\"幸运星\",\"showPrice\":5,\"num\":3}]"));
    }

    @Test
    public void theServersListsBecomeGiftsAndHornsWithoutTheRose() throws Exception {
        load();
        GiftDefine gifts = GiftDefine.getInstance(mContext);

        // From the third list, gift 6 joins the gifts and gift 7 joins the horns, while the rose
        // (5) goes into neither list.
        assertEquals("[1, 3, 6]", ids(gifts.getGiftDataList()).toString());
        assertEquals("[7, 8]", ids(gifts.getHornDataList()).toString());
        assertNull(gifts.getGiftData(5));
        assertTrue(gifts.getGiftData(7).isHornGift());
        // Gift 6's num of 3 is read as its gift count.
        assertEquals(3, gifts.getGiftData(6).getGiftNum());
        // Gift 1 has canCount 1 and type 1, read as an available count and a flag type of 1.
        assertTrue(gifts.getGiftData(1).isNumAvailable());
        assertEquals(1, gifts.getGiftData(1).getFlagType());
    }

    @Test
    public void theListComesBackFromStorageOnTheNextStartIncludingGiftsWithoutAnIcon() throws Exception {
        load();

        // No load() here: the new instance must rebuild both lists from what the previous load
        // stored.
        GiftDefine next = fresh(mContext);

        assertEquals("[1, 3, 6]", ids(next.getGiftDataList()).toString());
        assertEquals("[7, 8]", ids(next.getHornDataList()).toString());
        // Gift 3 had no picUrl, and it is still restored from storage.
        assertNotNull(next.getGiftData(3));
        assertEquals(500, next.getGiftData(3).getGiftWorth());
        assertEquals("免费全站广播", next.getGiftData(7).getBrief());
    }

    @Test
    public void roseStockAddsPickupsAndNeverGoesBelowZero() {
        GiftDefine gifts = fresh(mContext);
        // Starts the stock at 2, so adding 3 gives 5 and then subtracting 9 would give -4, which
        // is clamped to 0.
        gifts.initRoseGiftInfo(5, "玫瑰", 2);

        gifts.updateRoseNumber(3);
        assertEquals(5, gifts.getRoseGiftData().currRoseNum);
        gifts.updateRoseNumber(-9);
        assertEquals(0, gifts.getRoseGiftData().currRoseNum);
    }

    /** A rose reply refused with any errorCode reaches the caller, which then unlocks its button. */
    @Test
    public void aRoseReplyWithAnyErrorCodeReachesTheCaller() throws Exception {
        // The reply to the gift!receiveGift request is set before the call so that the request
        // meets this error.
        Screens.answer("gift!receiveGift", new ArrayList<String>(),
                "{\"errorCode\":5001,\"errorMessage\":\"系统繁忙\"}");
        try {
            CompletableFuture<String> result = new CompletableFuture<>();
            // The callback turns its success flag and message into one string, so a single
            // assertion checks both.
            PlayerDataManager.RoseGotHttpCallback callback = (success, gotNumber, nextSeconds, nextLevel, reciveNum,
                    errorMessage) -> result.complete(success + " " + errorMessage);
            PlayerDataManager.getInstance(mContext).requestUserRoseGot("10004", "20001", 1, callback);
            // The request runs off the test thread, so the future waits up to ten seconds for the
            // callback.
            assertEquals("false 系统繁忙", result.get(10, TimeUnit.SECONDS));
            assertNotNull(callback); // held weakly by the request until here
        } finally {
            // Runs in finally so the error reply does not carry over into other tests even when an
            // assertion fails.
            Screens.restoreHttp();
        }
    }
}
