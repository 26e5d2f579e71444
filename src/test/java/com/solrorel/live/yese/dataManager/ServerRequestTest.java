/*
 * Runs DataManager and HttpManager calls against the test server and checks what they report. Each
 * call answers asynchronously through a callback, so request and reply turn that callback into a
 * CompletableFuture and block on it for at most ten seconds. request returns the boolean from a
 * DataManager callback, and reply parses the string from an HttpManager callback into a
 * JSONObject. ints and the small readers built on it pull integer columns out of the returned
 * lists. The follow and gift tests both act as user 10003 on room 20002, so each reads the
 * starting state before it changes anything.
 */
package com.solrorel.live.yese.dataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrorel.live.yese.dataManager.http.HttpManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's request code (DataManager, HttpManager) against the replacement server: the home list,
 * following a room, and a gift with the balance and room rank it changes.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {
    /** DataManager holds its callbacks weakly. */
    private final List<Object> mCallbacks = new ArrayList<>();
    /**
     * One shared instance per application, fetched again before every test.
     */
    private DataManager mDataManager;

    @Before
    public void setUp() {
        mDataManager = DataManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Hands a fresh callback to the given DataManager call and returns the boolean it reports. If
     * the callback never fires within ten seconds, get throws TimeoutException and the test fails.
     */
    private boolean request(Consumer<DataManager.IHttpConnectResCallback> call) throws Exception {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        DataManager.IHttpConnectResCallback callback = result::complete;
        // Keeps the callback strongly reachable for the whole wait. Otherwise it could be
        // collected before the reply arrives, and the wait would time out.
        mCallbacks.add(callback);
        call.accept(callback);
        return result.get(10, TimeUnit.SECONDS);
    }

    /**
     * A failed reply is replaced by the text "null", which is not a JSON object, so the JSONObject
     * constructor throws and the test fails at the call rather than at some later field lookup.
     */
    private static JSONObject reply(Consumer<HttpManager.HttpRespCallback> call) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        call.accept((respStr, ok) -> result.complete(ok ? respStr : "null"));
        return new JSONObject(result.get(10, TimeUnit.SECONDS));
    }

    /**
     * Reads one integer field from every object in the array, keeping array order. An empty array
     * gives an empty list, and an element without the key throws JSONException.
     */
    private static List<Integer> ints(JSONArray list, String key) throws Exception {
        List<Integer> values = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            values.add(list.getJSONObject(i).getInt(key));
        }
        return values;
    }

    /**
     * Returns the room ids in the user's followed list, as the server reports them.
     */
    private List<Integer> followed(int vsId) throws Exception {
        return ints(reply(cb -> mDataManager.getMySubscribeListCallback(Integer.toString(vsId), cb))
                .getJSONArray("list"), "roomId");
    }

    /**
     * Loads the home data, then reads it back from the string DataManager keeps. Its liveDatas and
     * bannerDatas entries are JSON held as strings, so each is parsed a second time.
     */
    @Test
    public void homeListShowsTheLiveRoomsAndBanners() throws Exception {
        assertTrue(request(cb -> mDataManager.initMainDataWithHttp(cb, 0)));

        JSONObject main = new JSONObject(mDataManager.getMainDataString());
        JSONArray live = new JSONObject(main.getString("liveDatas")).getJSONArray("list");
        assertTrue(ints(live, "roomId").containsAll(Arrays.asList(20001, 20002)));
        assertEquals(Collections.nCopies(live.length(), 2), ints(live, "status"));
        assertEquals(2, new JSONArray(main.getString("bannerDatas")).length());
    }

    /**
     * Returns the user's userPay in the room's todayList2 rank, or 0 when the user is not ranked
     * yet, so the gift test can start from a room the user never paid in.
     */
    private int todayPay(int roomId, int vsId) throws Exception {
        JSONArray today = reply(cb -> HttpManager.getInstance().requestPlayerViewerRank(roomId, 10, cb)).getJSONArray("todayList2");
        int index = ints(today, "vsId").indexOf(vsId);
        // indexOf gives -1 when vsId is missing from the list, which is the case that returns 0.
        return index < 0 ? 0 : today.getJSONObject(index).getInt("userPay");
    }

    private static int balance(int vsId) throws Exception {
        return reply(cb -> HttpManager.getInstance().requestUserBalance(vsId, cb)).getInt("balance");
    }

    /**
     * Follows and then unfollows room 20002, checking after each step that the followed list and
     * requestCheckAttention agree. It ends unfollowed, so a rerun starts from the same state.
     */
    @Test
    public void followedRoomIsListedUntilCancelled() throws Exception {
        int vsId = 10003;

        assertTrue(request(cb -> mDataManager.attentionToRoom(vsId, 20002, "", true, cb)));
        assertTrue(followed(vsId).contains(20002));
        assertEquals(1, reply(cb -> HttpManager.getInstance().requestCheckAttention(vsId, 20002, cb)).getInt("ret"));

        assertTrue(request(cb -> mDataManager.attentionToRoom(vsId, 20002, "", false, cb)));
        assertFalse(followed(vsId).contains(20002));
        assertEquals(0, reply(cb -> HttpManager.getInstance().requestCheckAttention(vsId, 20002, cb)).getInt("ret"));

        // Room 99999 is not on the server, so the follow call reports false.
        assertFalse(request(cb -> mDataManager.attentionToRoom(vsId, 99999, "", true, cb)));
    }

    /**
     * Sends three of gift 2, then expects the exact change in both balance and rank. For example,
     * with showPrice 10 and balance 1000, the reply's balance must be 970 and todayPay must rise
     * by 30.
     */
    @Test
    public void giftLowersTheBalanceAndRaisesTheSendersRoomRank() throws Exception {
        int vsId = 10003;
        int balance = balance(vsId);
        int paid = todayPay(20002, vsId);
        JSONArray gifts = reply(cb -> HttpManager.getInstance().requestGiftList(vsId, cb)).getJSONArray("giftList");
        // Looks up showPrice for giftId 2. If the list has no such gift, indexOf returns -1 and
        // getJSONObject throws.
        int price = gifts.getJSONObject(ints(gifts, "giftId").indexOf(2)).getInt("showPrice");

        // The count of 3 is the factor on price in both assertions below, and errorCode 200 is the
        // success reply.
        JSONObject sent = reply(cb -> HttpManager.getInstance().requestSendGift(20002, vsId, 10002, 2, 3, "", null, cb));
        assertEquals(200, sent.getInt("errorCode"));
        assertEquals(balance - 3 * price, sent.getInt("balance"));
        assertEquals(paid + 3 * price, todayPay(20002, vsId));

        // Gift 4 is refused with errorCode 5001. The balance must still equal the value after the
        // first gift, so a refused gift takes nothing.
        JSONObject refused = reply(cb -> HttpManager.getInstance().requestSendGift(20002, vsId, 10002, 4, 1, "", null, cb));
        assertEquals(5001, refused.getInt("errorCode"));
        assertEquals(balance - 3 * price, balance(vsId));
    }
}
