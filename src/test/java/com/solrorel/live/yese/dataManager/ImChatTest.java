/*
 * Exercises ImDataManager against ImService, the in-process IM service. The app's own client
 * connects at start and joins rooms through entryChatRoom. ImService.Client instances connect
 * under other user ids to act as the room's other members. Callbacks from both sides land in
 * thread-safe lists and flags that the tests poll with waitFor, which also runs the main looper so
 * callbacks posted there are delivered. HTTP actions such as sending a gift, muting and unmuting
 * go through HttpManager. Their effect is checked as room messages, the viewer count, or the role
 * the server reports.
 */
package com.solrorel.live.yese.dataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.solrorel.live.yese.dataManager.http.HttpManager;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.storage.ConfigureStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.TextMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ImService;

/**
 * Chat through the app's ImDataManager on the in-process IM service: what one member sends reaches
 * the others but not the sender, what the HTTP server does is announced in the room, and a member
 * the room's manager mutes cannot send until unmuted.
 */
@RunWith(RobolectricTestRunner.class)
public class ImChatTest {
    /**
     * Copy-on-write lists, so waitFor can read them while callbacks add to them.
     */
    private final List<Message> mReceived = new CopyOnWriteArrayList<>();
    private final List<Message> mOtherReceived = new CopyOnWriteArrayList<>();
    private final List<Integer> mViewerNums = new CopyOnWriteArrayList<>();
    /** ImDataManager holds its listeners weakly. */
    private final ImDataManager.ImNewMsgListener mListener = mReceived::add;
    private final ImDataManager.ViewerNumListener mViewerNumListener = mViewerNums::add;
    /**
     * Index 0 holds the room-entry result and index 1 the latest send result.
     */
    private final boolean[] mResults = new boolean[2];
    private final ImDataManager.ImConnectCallback mEntered = new ImDataManager.ImConnectCallback() {
        @Override
        public void connectFinish(boolean isSucceed) {
            mResults[0] = isSucceed;
        }

        @Override
        public void hasBeenForbid() {
        }
    };
    private final ImDataManager.ImChatMsgSendCallback mSent = new ImDataManager.ImChatMsgSendCallback() {
        @Override
        public void sendResult(TextMessage textMessage, boolean isSucceed) {
            mResults[1] = isSucceed;
        }

        @Override
        public void hasBeenForbid(TextMessage textMessage) {
            // Set when a send is refused because the member is muted; the mute test waits on it.
            mForbidden = true;
        }
    };
    /**
     * volatile so the polling loop sees the callback's write.
     */
    private volatile boolean mForbidden;
    /**
     * The other member: a client that records every message the service delivers to it.
     */
    private final ImService.Client mOther = new ImService.Client() {
        @Override
        public void onMessage(Message message) {
            mOtherReceived.add(message);
        }

        @Override
        public void onKicked() {
        }
    };
    private ImDataManager mIm;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        mIm = ImDataManager.getInstance(context);
        // The app connects at its start, as a visitor.
        waitFor(() -> mIm.isConnectedYet() && RongIMClient.getInstance().getCurrentUserId()
                .equals(ConfigureStorage.getImTokenInfo(context).getImUserId()));
        mIm.setChatNewMsgListener(mListener);
        mIm.setViewerNumListener(mViewerNumListener);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds of running the main looper and sleeping 10 ms, about five seconds; the
        // assertion after the loop turns a timeout into a failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Runs whatever is queued on the main looper, so callbacks posted there reach the test
            // while it waits.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private static List<String> texts(List<Message> messages) {
        List<String> texts = new ArrayList<>();
        for (Message message : messages) {
            // Only text content counts, so command notifications such as gifts are skipped.
            if (message.getContent() instanceof TextMessage) {
                texts.add(((TextMessage) message.getContent()).getContent());
            }
        }
        return texts;
    }

    private void enter(String roomId) {
        // Cleared first so the wait below sees this entry's result and not one from an earlier
        // entry.
        mResults[0] = false;
        mIm.entryChatRoom(roomId, mEntered);
        waitFor(() -> mResults[0]);
    }

    @Test
    public void chatMessageReachesTheOtherMemberButNotTheSender() {
        // The other member connects and joins before the app enters, so it is already in the room
        // when the app sends.
        ImService.get().connect("gu-other-member", mOther);
        ImService.get().join("20001", "gu-other-member", mOther, false);
        enter("20001");

        mIm.sendMsgToRoom(Conversation.ConversationType.CHATROOM, "20001", "大家好", "{}", mSent);
        waitFor(() -> mResults[1]);
        waitFor(() -> texts(mOtherReceived).contains("大家好"));
        // The other member sees the app's current IM user id as the sender.
        assertEquals(RongIMClient.getInstance().getCurrentUserId(), mOtherReceived.get(mOtherReceived.size() - 1).getSenderUserId());

        ImService.get().send("20001", "gu-other-member", mOther, TextMessage.obtain("欢迎"));
        waitFor(() -> texts(mReceived).contains("欢迎"));
        // The app's own message is not echoed back to it; only the other member's message reaches
        // mReceived.
        assertFalse(texts(mReceived).contains("大家好"));
    }

    @Test
    public void viewerCountAndGiftsAreAnnouncedInTheRoom() throws Exception {
        enter("20002");
        // Waits for the count announced after entering and takes the latest value as the baseline.
        waitFor(() -> !mViewerNums.isEmpty());
        int viewers = mViewerNums.get(mViewerNums.size() - 1);
        ImService.get().connect("gu-second-viewer", mOther);
        ImService.get().join("20002", "gu-second-viewer", mOther, false);
        // A second member joining raises the announced count by exactly one.
        waitFor(() -> mViewerNums.contains(viewers + 1));

        // The gift goes out over HTTP, and the room learns of it only through a gift command. The
        // 5 and the text come back below as giftNum and msgContext.
        HttpManager.getInstance().requestSendGift(20002, 10004, 10002, 1, 5, "", "加油", (respStr, ok) -> { });
        waitFor(() -> !gifts().isEmpty());
        // The command's data is a JSON array whose first entry describes this gift.
        JSONArray gift = new JSONArray(gifts().get(0).getData());
        assertEquals("路人甲", gift.getJSONObject(0).getString("sendUserName"));
        assertEquals(5, gift.getJSONObject(0).getInt("giftNum"));
        assertEquals("加油", gift.getJSONObject(0).getString("msgContext"));
    }

    @Test
    public void memberMutedByTheRoomManagerCannotSendUntilUnmuted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        boolean[] login = new boolean[2];
        // Logs in through toQQLogin so there is a user the manager can mute; login[0] marks that
        // the callback ran and login[1] holds its outcome.
        MineDataManager.getInstance(context).toQQLogin(new JSONObject().put("openid", "qq-mute-test")
                .put("access_token", "token").put("expires_in", 7200), ok -> {
            login[1] = ok;
            login[0] = true;
        });
        waitFor(() -> login[0]);
        assertTrue(login[1]);
        MineData me = MineDataManager.getInstance(context).getMineData();
        // Waits until the IM client is connected as the logged-in user, so the room is entered
        // under that identity rather than as the visitor.
        waitFor(() -> me.getImId().equals(RongIMClient.getInstance().getCurrentUserId()));
        enter("20001");
        // The user's id as a string serves as vsId in the gag requests and the role lookup.
        String vsId = Integer.toString(me.getMineId());
        HttpManager http = HttpManager.getInstance();

        // The mute takes effect on the server asynchronously, so the send waits until the role
        // lookup reports "1".
        http.requestGagUser("10001", vsId, me.getMineName(), "10005", "2", "20001", (respStr, ok) -> { });
        waitFor(() -> "1".equals(role(vsId)));
        mIm.sendMsgToRoom(Conversation.ConversationType.CHATROOM, "20001", "能听到吗", "{}", mSent);
        waitFor(() -> mForbidden);
        // A refused send fires hasBeenForbid rather than a successful sendResult, so mResults[1]
        // is still false.
        assertFalse(mResults[1]);

        http.requestUnsetGagUser("10001", vsId, me.getMineName(), "10005", "2", "20001", (respStr, ok) -> { });
        // After the unmute the flag goes back to "0" and the same text is sent successfully.
        waitFor(() -> "0".equals(role(vsId)));
        mIm.sendMsgToRoom(Conversation.ConversationType.CHATROOM, "20001", "能听到吗", "{}", mSent);
        waitFor(() -> mResults[1]);
    }

    /** The gag flag the server reports for the user in room 20001 (streamer 10001). */
    private static String role(String vsId) {
        // The callback completes the future. A reply that cannot be parsed completes it with null,
        // so waitFor keeps polling instead of throwing, and each lookup waits at most 10 seconds.
        CompletableFuture<String> gag = new CompletableFuture<>();
        HttpManager.getInstance().getUserRole("10001", vsId, (respStr, ok) -> {
            try {
                gag.complete(new JSONObject(respStr).getString("gag"));
            } catch (Exception e) {
                gag.complete(null);
            }
        });
        try {
            return gag.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Collects the commands named "gift" from everything the app's listener received, in arrival
     * order.
     */
    private List<CommandNotificationMessage> gifts() {
        List<CommandNotificationMessage> gifts = new ArrayList<>();
        for (Message message : mReceived) {
            if (message.getContent() instanceof CommandNotificationMessage
                    && "gift".equals(((CommandNotificationMessage) message.getContent()).getName())) {
                gifts.add((CommandNotificationMessage) message.getContent());
            }
        }
        return gifts;
    }
}
