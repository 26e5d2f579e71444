/*
 * Checks LiveFragment's overlay in room 20001, mostly with the app as a viewer. enterAsViewer logs
 * in, opens the activity with the room extras, and waits until the room info has loaded and the
 * app's own IM id is a member of the room. Tests then send traffic into the room, either through
 * an OtherSide member or through ImService.push, and read the results from the chat list, the
 * views, the latest dialog or toast, and the server. chatHas searches the built chat lines, and
 * gifts picks the gift commands another member received. Tests that change server state use
 * different users, for example the gagged 10003.
 */
package com.solrorel.live.yese.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.VshowApp;
import com.solrorel.live.yese.player.data.ChatMessageData;
import com.solrorel.live.yese.player.data.PlayerDataManager;

import android.os.Looper;

import com.solrorel.live.yese.common.textShow.EmoticonDefine;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.live.data.ViewerInfoData;
import com.solrorel.live.yese.player.EmoticonItemView;
import com.solrorel.live.yese.player.gift.GiftDefine;

import org.cocos2dx.lib.Cocos2dxLuaCalls;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import io.rong.message.CommandNotificationMessage;
import io.rong.message.TextMessage;
import stubserver.ImService;
import tcking.github.com.giraffeplayer.IjkVideoView;

/**
 * LiveFragment's overlay in one room: the app as a viewer of the seed's room 20001 (actor 小美,
 * 10001) with the room's other members on the IM service, and the app as the broadcaster.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest extends LiveTestBase {

    private static final int ROOM = 20001;
    /**
     * IM ids are "vs" plus the vsId as ten lowercase hex digits: 10001 is 0x2711, which gives
     * vs0000002711, and the constants below follow the same rule for 10002 and 10003.
     */
    private static final String ACTOR_IM = "vs" + String.format("%010x", 10001);
    private static final String FAN_IM = "vs" + String.format("%010x", 10002);
    /** Muted by one test: the server keeps the gag. */
    private static final String MUTED_FAN_IM = "vs" + String.format("%010x", 10003);

    private ActivityController<LiveActivity> mController;
    private LiveActivity mActivity;

    private void enterAsViewer(String openId) throws Exception {
        login(openId);
        // Allows playback on mobile data, so the prompt checked in
        // onMobileDataTheViewerIsAskedBeforeWatching does not hold up playback.
        VshowApp.isPlayLiveOnGprs = true;
        Intent intent = new Intent(mApp, LiveActivity.class);
        intent.putExtra(LiveActivity.EXTRA_UI_TYPE, LiveActivity.UI_TYPE_VIEWER_FULL);
        intent.putExtra(LiveActivity.EXTRA_ROOM_ID, ROOM);
        intent.putExtra(LiveActivity.EXTRA_VIEWER_NUM, 30);
        intent.putExtra(LiveActivity.EXTRA_LIVE_RTMP, "rtmp://127.0.0.1:1935/live/room20001");
        mController = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        mActivity = mController.get();
        // Waits for the room info first, then for the room's member list to include this client,
        // so anything pushed after this point reaches it.
        waitFor(() -> PlayerDataManager.getInstance(mApp).getRoomInfo(Integer.toString(ROOM)) != null);
        waitFor(() -> ImService.get().members(Integer.toString(ROOM)).contains(mImId()));
        settle();
    }

    /**
     * Returns the logged-in user's own IM id, held in the mine data.
     */
    private String mImId() {
        return com.solrorel.live.yese.mine.data.MineDataManager.getInstance(mApp).getMineData().getImId();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private List<ChatMessageData> chat() {
        return PlayerDataManager.getInstance(mApp).getChatMsgDatas();
    }

    /**
     * Matches the text against every chat line. A line is read from its styled builder when one is
     * set, and from its raw message otherwise.
     */
    private boolean chatHas(String part) {
        for (ChatMessageData data : chat()) {
            CharSequence line = data.getChatSpanStrBuilder() != null ? data.getChatSpanStrBuilder() : data.getChatMsg();
            if (line != null && line.toString().contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a chat message as another member would send it. The sender's nickName, vsId and
     * userType travel as JSON in the extra, under userInfo.
     */
    private static TextMessage chatFrom(String nickName, int vsId, String content) throws Exception {
        TextMessage message = TextMessage.obtain(content);
        message.setExtra(new JSONObject().put("userInfo",
                new JSONObject().put("nickName", nickName).put("vsId", vsId).put("userType", 0)).toString());
        return message;
    }

    @Test
    public void viewerSeesTheStreamerTheRoomAndTheVideo() throws Exception {
        enterAsViewer(QQ_RICH_USER);

        assertEquals("小美", text(R.id.live_shower_name_tv));
        assertTrue(text(R.id.live_shower_room_id_tv).contains("20001"));
        IjkVideoView video = field(field(mActivity, "mPlayViewWrapper"), "mIjkVideoView");
        waitFor(video::isPlaying);
    }

    @Test
    public void chatOfTheRoomShowsAndOwnChatReachesTheRoom() throws Exception {
        enterAsViewer(QQ_RICH_USER);
        OtherSide fan = new OtherSide(FAN_IM, Integer.toString(ROOM));

        fan.send(chatFrom("阿杰", 10002, "晚上好"));
        waitFor(() -> chatHas("阿杰") && chatHas("晚上好"));

        loadSensitiveWords();
        // The hint button opens the chat editor, so the edit box and send button below can be
        // used.
        mActivity.findViewById(R.id.live_send_word_hint_btn).performClick();
        ((EditText) mActivity.findViewById(R.id.chat_edit_view)).setText("你好呀笨蛋");
        mActivity.findViewById(R.id.chat_send_btn).performClick();
        // The filtered word reaches the room as asterisks, one per character, and the extra
        // carries the sender's own name.
        waitFor(() -> !fan.received("RC:TxtMsg").isEmpty());

        TextMessage sent = (TextMessage) fan.received("RC:TxtMsg").get(0).getContent();
        assertEquals("你好呀**", sent.getContent());
        assertTrue(sent.getExtra().contains("路人甲"));
        waitFor(() -> chatHas("你好呀**"));
    }

    /**
     * Set by the two callbacks below, whether or not the request succeeded. The callbacks are
     * fields so they stay strongly reachable while DataManager holds them.
     */
    private final boolean[] mWordsLoaded = new boolean[2];
    private final DataManager.IHttpConnectResCallback mUpdateDone = ok -> mWordsLoaded[0] = true;
    private final DataManager.IHttpConnectResCallback mWordsDone = ok -> mWordsLoaded[1] = true;

    /** What the home page's update check does: it downloads the sensitive-word list. */
    private void loadSensitiveWords() {
        DataManager data = DataManager.getInstance(mApp);
        data.initUpdateInfoWithHttp(mUpdateDone);
        waitFor(() -> mWordsLoaded[0]);
        data.initSensitiveWordWithHttp(data.getSensitiveData().getFileUrl(), mWordsDone);
        waitFor(() -> mWordsLoaded[1]);
    }

    @Test
    public void giftFromThePanelLowersTheBalanceAndReachesTheRoom() throws Exception {
        enterAsViewer(QQ_RICH_USER);
        OtherSide fan = new OtherSide(FAN_IM, Integer.toString(ROOM));
        long before = com.solrorel.live.yese.mine.data.MineDataManager.getInstance(mApp).getMineData().getBalanceCoin();
        mActivity.findViewById(R.id.live_gift_show_btn).performClick();
        // The first click opens the panel, and the test waits until its wrapper reports mInited.
        // The button is clicked again before the panel's views are checked.
        waitFor(() -> (Boolean) field(field(fragment(), "mGiftLayoutWrapper"), "mInited"));
        settle();

        mActivity.findViewById(R.id.live_gift_show_btn).performClick();
        settle();
        for (int count : new int[]{R.id.chat_gift_num_5_cb, R.id.chat_gift_num_other_cb}) {
            // The count choices must each fit on one line.
            assertEquals(1, ((CheckBox) mActivity.findViewById(count)).getLineCount());
        }
        View firstGift = mActivity.findViewById(R.id.live_gift_viewpager_item1);
        firstGift.performClick();
        ((CheckBox) mActivity.findViewById(R.id.chat_gift_num_2_cb)).performClick();
        mActivity.findViewById(R.id.chat_gift_send_btn).performClick();
        waitFor(() -> gifts(fan).size() > 0);

        CommandNotificationMessage notice = gifts(fan).get(0);
        // The first gift, sent with the chat_gift_num_2_cb count, must reach the room as giftNum
        // 18.
        assertTrue(notice.getData(), notice.getData().contains("\"giftNum\":18"));
        // The balance shown in the mine data must fall below its value from before the send.
        waitFor(() -> com.solrorel.live.yese.mine.data.MineDataManager.getInstance(mApp).getMineData().getBalanceCoin() < before);
    }

    @Test
    public void viewerCountFollowsTheOnlineCommand() throws Exception {
        enterAsViewer(QQ_RICH_USER);

        ImService.get().push(Integer.toString(ROOM), ACTOR_IM, CommandNotificationMessage.obtain("online", "{\"num\":500}"));
        // The label may show any number from 491 to 510, while mViewerNum must hold exactly the
        // 500 from the command.
        waitFor(() -> text(R.id.live_viewer_num_tv).matches("(49[1-9]|50[0-9]|510)人"));

        assertEquals(500, (int) (Integer) field(mActivity, "mViewerNum"));
    }

    @Test
    public void closeRoomCommandEndsTheViewersPlay() throws Exception {
        enterAsViewer(QQ_RICH_USER);

        // A close_room command from the actor ends playback, and the player's cover then shows the
        // end text.
        ImService.get().push(Integer.toString(ROOM), ACTOR_IM, CommandNotificationMessage.obtain("close_room", "{\"roomId\":20001}"));
        waitFor(() -> mApp.getString(R.string.live_play_end_cover_text).equals(
                ((TextView) field(field(mActivity, "mPlayViewWrapper"), "mCoverTextView")).getText().toString()));

        TextView cover = field(field(mActivity, "mPlayViewWrapper"), "mCoverTextView");
        assertEquals(View.VISIBLE, cover.getVisibility());
    }

    @Test
    public void rankingButtonOpensTheRoomsContributionRank() throws Exception {
        enterAsViewer(QQ_RICH_USER);

        // The button adds one child to the contribution frame, and the rank list loads with 路人甲
        // first.
        mActivity.findViewById(R.id.live_sicence_btn).performClick();
        settle();

        FrameLayout host = (FrameLayout) mActivity.findViewById(R.id.live_contribute_frameLayout);
        assertEquals(1, host.getChildCount());
        waitFor(() -> !PlayerDataManager.getInstance(mApp).getAllHotDataList().isEmpty());
        assertEquals("路人甲", PlayerDataManager.getInstance(mApp).getAllHotDataList().get(0).getNickName());
    }

    @Test
    public void followButtonFollowsTheStreamer() throws Exception {
        enterAsViewer(QQ_SUPER_MANAGER);

        mActivity.findViewById(R.id.live_attention_btn).performClick();

        // Checks on the server that the follow was stored for this user and room.
        waitFor(() -> GoLiveTest.get("/room!checkCollection?roomId=20001&vsId=" + mineId()).contains("\"ret\":1"));
    }

    @Test
    public void nameInChatOpensTheCardAndTheManagerMutesTheSender() throws Exception {
        enterAsViewer(QQ_SUPER_MANAGER);
        OtherSide fan = new OtherSide(MUTED_FAN_IM, Integer.toString(ROOM));
        fan.send(chatFrom("糖糖", 10003, "来了"));
        waitFor(() -> chatHas("来了"));
        ChatMessageData line = chat().get(chat().size() - 1);
        Spanned spanned = line.getChatSpanStrBuilder();
        ClickableSpan[] names = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The first clickable span covers the sender's name, including its leading space.
        assertEquals(" 糖糖", spanned.subSequence(spanned.getSpanStart(names[0]), spanned.getSpanEnd(names[0])).toString());

        // Any view can serve as the click argument here, so a new TextView is passed.
        names[0].onClick(new TextView(mActivity));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "糖糖".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nickName)).getText().toString())
                && ShadowDialog.getLatestDialog().findViewById(R.id.gag_ll).getVisibility() == View.VISIBLE);
        ShadowDialog.getLatestDialog().findViewById(R.id.gag_ll).performClick();

        waitFor(() -> mApp.getString(R.string.set_gag_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps the gag, so the sender's next message is refused with
        // FORBIDDEN_IN_CHATROOM.
        assertEquals(ImService.FORBIDDEN_IN_CHATROOM, fan.send(chatFrom("糖糖", 10003, "还能说话吗")));
    }

    @Test
    public void highLevelEntriesPlayOneAfterAnotherAndACarGoesToTheEngine() throws Exception {
        enterAsViewer(QQ_RICH_USER);
        // Clears earlier engine calls, so only the vehicle from this test is matched.
        Cocos2dxLuaCalls.clear();

        ImService.get().push(Integer.toString(ROOM), FAN_IM, CommandNotificationMessage.obtain("joinChat",
                join("阿杰", 10002, 18, "1", "2099-01-01 00:00:00")));
        ImService.get().push(Integer.toString(ROOM), MUTED_FAN_IM, CommandNotificationMessage.obtain("joinChat",
                join("糖糖", 10003, 20, "", "")));
        waitFor(() -> entryShown("阿杰"));

        waitFor(() -> entryShown("糖糖"));
        // Only the entry that has a vehicle is passed to the engine, as JSON naming the vehicle id
        // and the sender.
        waitFor(() -> Cocos2dxLuaCalls.received().contains("{\"type\":\"vehicle\",\"id\":\"1\",\"from\":\"阿杰\"}"));
    }

    /** Time runs on by a second a check: each entry plays its animations before the next. */
    private boolean entryShown(String name) {
        // Each check moves the main looper clock forward 500 ms, so repeated checks let one
        // entry's animations finish and the next entry appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return name.equals(text(R.id.tv_user_name))
                && mActivity.findViewById(R.id.live_user_enter_layout).getVisibility() == View.VISIBLE;
    }

    /**
     * Builds a joinChat payload. levelCode is 200 plus the level, for example 218 for level 18,
     * and the vsId is sent as a string.
     */
    private static String join(String name, int vsId, int level, String vehicleId, String affectTime) throws Exception {
        return new JSONObject().put("nickName", name).put("vsUserId", Integer.toString(vsId)).put("userLevel", level)
                .put("levelCode", Integer.toString(200 + level)).put("vehicleId", vehicleId).put("affectTime", affectTime)
                .put("userType", 0).toString();
    }

    @Test
    public void roseIsCollectedWhenReadyThenGivenToTheStreamer() throws Exception {
        // A new open id on every run gives a user with no earlier rose state on the server.
        enterAsViewer("qq-rose-viewer-" + System.nanoTime());
        OtherSide fan = new OtherSide(FAN_IM, Integer.toString(ROOM));
        Object roses = field(fragment(), "mRoseViewWrapper");
        waitFor(() -> (Integer) field(roses, "mWatchLevel") == 1);

        // Both the wall clock and the main looper are advanced before the rose is expected to be
        // ready to collect.
        Thread.sleep(3200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue((Boolean) field(roses, "isGotStatus"));
        mActivity.findViewById(R.id.live_rose_btn).performClick();
        waitFor(() -> GiftDefine.getInstance(mApp).getRoseGiftData().currRoseNum == 1);
        assertEquals("1", text(R.id.live_rose_num_tv));

        mActivity.findViewById(R.id.live_rose_btn).performClick();
        waitFor(() -> gifts(fan).size() > 0);
        assertTrue(gifts(fan).get(0).getData().contains("\"giftId\":5"));
        waitFor(() -> GiftDefine.getInstance(mApp).getRoseGiftData().currRoseNum == 0);
    }

    @Test
    public void onMobileDataTheViewerIsAskedBeforeWatching() throws Exception {
        login(QQ_RICH_USER);
        // With playback on mobile data not allowed, opening a PC-type viewer shows the prompt
        // during setup.
        VshowApp.isPlayLiveOnGprs = false;
        Intent intent = new Intent(mApp, LiveActivity.class);
        intent.putExtra(LiveActivity.EXTRA_UI_TYPE, LiveActivity.UI_TYPE_VIEWER_PC);
        intent.putExtra(LiveActivity.EXTRA_ROOM_ID, ROOM);
        intent.putExtra(LiveActivity.EXTRA_LIVE_RTMP, "rtmp://127.0.0.1:1935/live/room20001");
        mActivity = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();

        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.player_dialog_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button is the one that allows mobile data, which sets the flag to true.
        dialog.getButton(android.support.v7.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(VshowApp.isPlayLiveOnGprs);
    }

    @Test
    public void broadcasterSeesElapsedTimeAndOwnCardAndViewerAvatars() throws Exception {
        mController = openGoLive();
        mActivity = mController.get();
        mActivity.findViewById(R.id.pre_live_share_wx_group).performClick();
        mActivity.findViewById(R.id.pre_live_start_btn).performClick();
        waitFor(() -> field(mActivity, "mCurrFragViewWrapper") instanceof LiveFragment);
        String roomId = field(mActivity, "mRoomId");
        OtherSide fan = new OtherSide(FAN_IM, roomId);
        waitFor(() -> PlayerDataManager.getInstance(mApp).getRoomInfo(roomId) != null);

        // For the broadcaster, the label that shows the room id for a viewer shows the elapsed
        // live time, which starts at 0.
        assertEquals(mApp.getString(R.string.live_room_start_time, 0), text(R.id.live_shower_room_id_tv));
        mActivity.findViewById(R.id.live_shower_info_ll).performClick();
        // Tapping the broadcaster's own info opens a card whose vs_id field shows the room id.
        assertEquals(roomId, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.vs_id)).getText().toString());
        ImService.get().push(roomId, FAN_IM, CommandNotificationMessage.obtain("online", "{\"num\":2}"));
        android.support.v7.widget.RecyclerView avatars =
                (android.support.v7.widget.RecyclerView) mActivity.findViewById(R.id.live_viewer_recycler_view);
        waitFor(() -> avatars.getAdapter().getItemCount() == 2);

        List<ViewerInfoData> viewers = field(field(fragment(), "mViewerViewsWrapper"), "mViewerInfoDatas");
        // The two avatars can arrive in either order, so the fan's position is looked up by
        // nickname.
        int fanIndex = "阿杰".equals(viewers.get(0).getNickName()) ? 0 : 1;
        avatars.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // A RecyclerView makes no view holders until it is measured and laid out, so it gets a
        // fixed size here before the lookup.
        avatars.layout(0, 0, 1000, 100);
        avatars.findViewHolderForAdapterPosition(fanIndex).itemView.performClick();
        waitFor(() -> "阿杰".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nickName)).getText().toString()));
        LiveFragment live = fragment();
        mController.pause().stop().destroy();
        // After destroy, no message with what 6 may be left in the fragment's handler queue.
        assertFalse(((android.os.Handler) field(live, "mHandler")).hasMessages(6));
    }

    @Test
    public void roomEventsBecomeLinesOfTheChat() throws Exception {
        enterAsViewer(QQ_RICH_USER);
        String room = Integer.toString(ROOM);

        ImService.get().push(room, ACTOR_IM, CommandNotificationMessage.obtain("shower_msg",
                "[{\"nickName\":\"阿杰\",\"vsUserId\":\"10002\",\"op\":1,\"type\":1}]"));
        ImService.get().push(room, FAN_IM, CommandNotificationMessage.obtain("receiveGift",
                "[{\"userName\":\"阿杰\",\"reciveLevel\":2,\"giftNum\":2,\"userId\":\"10002\"}]"));
        ImService.get().push(room, ACTOR_IM, CommandNotificationMessage.obtain("gagNtf",
                "[{\"vsName\":\"阿杰\",\"opVsName\":\"巡查员\"}]"));
        ImService.get().push(room, ACTOR_IM, CommandNotificationMessage.obtain("gagRollback",
                "[{\"vsName\":\"阿杰\",\"opVsName\":\"巡查员\"}]"));

        // Waits for the line from the last pushed command, then expects the lines from the three
        // earlier commands to be present already.
        waitFor(() -> chatHas("阿杰被巡查员解除禁言"));
        assertTrue(chatHas(mApp.getString(R.string.chat_system_role_change, "阿杰",
                mApp.getString(R.string.add), mApp.getString(R.string.vip))));
        assertTrue(chatHas(mApp.getString(R.string.chat_rose_level_complete_msg, "阿杰", 2, 2)));
        assertTrue(chatHas("巡查员将阿杰禁言"));
    }

    @Test
    public void emoticonGoesInAsATagAndDeleteTakesTheWholeTag() throws Exception {
        enterAsViewer(QQ_RICH_USER);
        EditText edit = (EditText) mActivity.findViewById(R.id.chat_edit_view);
        edit.setText("hi");
        // Puts the cursor after "hi", so the emoticon goes in at the end.
        edit.setSelection(2);

        mActivity.findViewById(R.id.live_send_emoticon_hint_btn).performClick();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.chat_emoticon_layout).getVisibility());
        GridView page = (GridView) ((List<?>) field(field(fragment(), "mChatEditViewWrapper"), "mEmoticonPageViews")).get(0);
        EmoticonItemView first = (EmoticonItemView) page.getAdapter().getView(0, null, page);
        first.performClick();
        assertEquals("hi" + first.getEmoticonText(), edit.getText().toString());
        // Emoticons are inserted as bracketed text tags.
        assertTrue(first.getEmoticonText().startsWith("[") && first.getEmoticonText().endsWith("]"));

        // Searches every emoticon page for the cell whose text is the delete icon's text.
        EmoticonItemView delete = null;
        for (Object view : (List<?>) field(field(fragment(), "mChatEditViewWrapper"), "mEmoticonPageViews")) {
            GridView grid = (GridView) view;
            for (int i = 0; i < grid.getAdapter().getCount() && delete == null; i++) {
                EmoticonItemView cell = (EmoticonItemView) grid.getAdapter().getView(i, null, grid);
                if (cell.getEmoticonText().equals(EmoticonDefine.getDeleteIconText())) {
                    delete = cell;
                }
            }
        }
        delete.performClick();
        // One delete removes the whole tag, not just its last character, leaving "hi".
        assertEquals("hi", edit.getText().toString());
    }

    @Test
    public void activityIconOfTheUpdateConfigShowsAndOpensItsPage() throws Exception {
        // The update config is loaded first, because the room's activity icon comes from it.
        loadSensitiveWords();
        enterAsViewer(QQ_RICH_USER);
        View icon = mActivity.findViewById(R.id.live_flexible_image_view);
        waitFor(() -> icon.getVisibility() == View.VISIBLE);

        icon.performClick();

        Intent page = org.robolectric.Shadows.shadowOf(mActivity).getNextStartedActivity();
        assertEquals(com.solrorel.live.yese.WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The web page for the icon must carry the user's vsId in its lucky URL.
        assertTrue(page.getExtras().toString(), page.getExtras().toString().contains("/lucky?vsId=" + mineId()));
    }

    /**
     * Returns the "gift" commands the member received, in arrival order, and skips all other
     * command names.
     */
    private static List<CommandNotificationMessage> gifts(OtherSide side) {
        List<CommandNotificationMessage> list = new java.util.ArrayList<>();
        for (io.rong.imlib.model.Message m : side.received("RC:CmdNtf")) {
            CommandNotificationMessage c = (CommandNotificationMessage) m.getContent();
            if ("gift".equals(c.getName())) {
                list.add(c);
            }
        }
        return list;
    }

    /**
     * Returns the current fragment wrapper cast to LiveFragment. It is only valid once the live
     * overlay is showing.
     */
    private LiveFragment fragment() {
        return field(mActivity, "mCurrFragViewWrapper");
    }
}
