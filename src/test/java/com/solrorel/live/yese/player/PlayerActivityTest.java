/*
 * Each test starts PlayerActivity on a room through open() and checks one job of the viewer
 * screen. The jobs are playback, orientation and mute, chat, gifts and horns, following, the rank
 * and actor tabs, muting from a user card, the viewer count, engine animations, roses, the
 * activity badge and sharing. Other members of the room's chat are played by OtherSide objects,
 * whose received lists show what the screen sent. ImService.get().push delivers commands into the
 * room as if from a given IM id, and StubServer answers the HTTP side. Private state of the screen
 * and of its control objects is read by field name.
 */
package com.solrorel.live.yese.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrorel.live.yese.LoginActivity;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.WebViewActivity;
import com.solrorel.live.yese.Screens;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.player.data.ChatMessageData;
import com.solrorel.live.yese.player.data.HotViewerData;
import com.solrorel.live.yese.player.gift.GiftDefine;

import org.cocos2dx.lib.Cocos2dxLuaCalls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import io.rong.message.CommandNotificationMessage;
import io.rong.message.TextMessage;
import stubserver.ImService;
import stubserver.StubServer;
import tcking.github.com.giraffeplayer.IjkVideoView;

/** The viewer screen's jobs, each from PlayerActivity started with its extras. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest extends PlayerTestBase {

    /**
     * Whether playback has started is read from this video view, which the control object holds.
     */
    private IjkVideoView video() {
        return field(control(), "mIjkVideoView");
    }

    @Test
    public void opensTheRoomAndPlaysItsStream() {
        open(ROOM);

        waitFor(() -> video().isPlaying());
        // ROOM is room 20001, as this stream path and the share extras further down show.
        assertEquals("rtmp://127.0.0.1:1935/live/room20001", control().getRtmpPath());
        assertEquals("小美", ((TextView) view(R.id.actor_des_name_text_view)).getText().toString());
    }

    @Test
    public void onMobileDataItAsksFirstAndPlaysWhenTheUserAgrees() {
        // The screen is built here directly, with the IM connected first, so the test can stop at
        // the mobile-data question. It waits only for the room info, and the video must not be
        // playing yet.
        onWifi(false);
        connectIm();
        mController = Robolectric.buildActivity(PlayerActivity.class, playIntent(ROOM)).setup();
        mActivity = mController.get();
        waitFor(() -> field(mActivity, "mRoomInfo") != null);
        assertFalse(video().isPlaying());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the one that agrees to play on mobile data.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        waitFor(() -> video().isPlaying());
    }

    @Test
    public void fullScreenMuteAndBack() {
        open(ROOM);

        ((View) field(playerView(), "mFullScreenBtn")).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mActivity.getRequestedOrientation());
        Configuration landscape = new Configuration(mActivity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Requesting landscape does not rotate the activity under Robolectric, so the new
        // configuration is delivered by hand. The player view then moves into mLandscapeView.
        mController.configurationChange(landscape);
        assertTrue((Boolean) field(mActivity, "isLandscape"));
        assertEquals(field(mActivity, "mLandscapeView"), playerView().getParent());

        ((View) field(playerView(), "mMuteBtn")).performClick();
        // Muting sets the video view's volume to 0.
        assertEquals(0, (int) field(video(), "mVolume"));

        ((View) field(playerView(), "mBackBtn")).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        mController.configurationChange(portrait);
        ((View) field(playerView(), "mBackBtn")).performClick();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void chatAndCommandsOfTheRoomArrive() {
        open(ROOM);
        // The chat room id is the room number as text, and user 10002 joins it.
        OtherSide other = new OtherSide(imId(10002), Integer.toString(ROOM));

        other.send(chatFrom(10002, "阿杰", "晚上好"));
        waitFor(() -> chatShows("阿杰") && chatShows("晚上好"));

        // Sent as from the IM id of user 10001, whose avatar the share test shows as the room's.
        // The control's status must reach 3.
        ImService.get().push(Integer.toString(ROOM), imId(10001), CommandNotificationMessage.obtain("close_room", "{}"));
        waitFor(() -> (int) field(control(), "mCurrStatus") == 3);
    }

    @Test
    public void sentChatReachesTheRoomAndShowsInTheList() throws Exception {
        login(QQ_RICH_USER);
        open(ROOM);
        OtherSide other = new OtherSide(imId(10002), Integer.toString(ROOM));

        // Tapping the first emoticon of the first page inserts a code beginning with "[". The
        // message the room receives is that code followed by the typed text.
        view(R.id.chat_emoticon_btn).performClick();
        assertEquals(View.VISIBLE, view(R.id.chat_emoticon_layout).getVisibility());
        List<View> pages = field(field(mActivity, "mChatEditLayoutWrapper"), "mEmoticonPageViews");
        GridView grid = (GridView) pages.get(0);
        grid.getAdapter().getView(0, null, grid).performClick();
        EditText edit = (EditText) view(R.id.chat_edit_view);
        String emoticon = edit.getText().toString();
        assertTrue(emoticon, emoticon.startsWith("["));
        edit.append("你好");
        view(R.id.chat_send_btn).performClick();

        waitFor(() -> !other.received("RC:TxtMsg").isEmpty());
        TextMessage got = (TextMessage) other.received("RC:TxtMsg").get(0).getContent();
        assertEquals(emoticon + "你好", got.getContent());
        waitFor(() -> chatShows("你好"));
    }

    @Test
    public void aVisitorWhoSendsIsAskedToLogIn() {
        open(ROOM);

        ((EditText) view(R.id.chat_edit_view)).setText("你好");
        // With no login, sending opens LoginActivity instead of sending.
        view(R.id.chat_send_btn).performClick();

        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void giftAndHornGoToTheActorAndTheRoom() throws Exception {
        login("qq-openid-player-gift");
        open(ROOM);
        OtherSide other = new OtherSide(imId(10002), Integer.toString(ROOM));
        // The gift grid can only be filled once the gift list has loaded.
        waitFor(() -> GiftDefine.getInstance(mApp).getGiftDataList().size() > 0);

        view(R.id.chat_gift_btn).performClick();
        RecyclerView gifts = (RecyclerView) view(R.id.chat_gift_show_recyclerview);
        // The RecyclerView creates no child views until it has been measured and laid out, so
        // getChildAt(0) would find nothing without this step.
        layout(gifts);
        gifts.getChildAt(0).performClick();
        view(R.id.chat_gift_num_1_cb).performClick();
        view(R.id.chat_gift_send_btn).performClick();
        waitFor(() -> !other.received("RC:CmdNtf").isEmpty() && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(mActivity.getString(R.string.player_send_gift_success), ShadowToast.getTextOfLatestToast());
        // After the gift is sent, the balance the app keeps for this user reads 99.
        assertEquals(99, MineDataManager.getInstance(mApp).getMineData().getBalanceCoin());

        view(R.id.chat_gift_btn).performClick();
        // The horn tab uses the same panel. The text typed for the horn must appear in a command
        // sent to the room.
        view(R.id.horn_type_tab_layout).performClick();
        RecyclerView horns = (RecyclerView) view(R.id.chat_horn_show_recyclerview);
        layout(horns);
        horns.getChildAt(0).performClick();
        ((EditText) view(R.id.gift_word_view)).setText("大家好");
        view(R.id.gift_word_send_btn).performClick();
        waitFor(() -> other.received("RC:CmdNtf").stream().anyMatch(m ->
                ((CommandNotificationMessage) m.getContent()).getData().contains("大家好")));
    }

    /**
     * Exact 1080×400 specs, followed by a layout at that size, make the list bind its first rows.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 400);
    }

    @Test
    public void followAndUnfollowTheRoom() throws Exception {
        login("qq-openid-player-follow");
        // The server's checkCollection reply for this user holds ret 1 while the room is followed
        // and ret 0 otherwise.
        String followed = "/room!checkCollection?roomId=20002&vsId=" + MineDataManager.getInstance(mApp).getMineData().getMineId();
        int followers = new org.json.JSONObject(get("/room!getCollectionPushDetail?roomId=20002&vsId=10002")).getInt("collectionNum");
        open(20002);
        TextView num = (TextView) view(R.id.player_attention_num);
        // The count first shows the server's follower number. For example, 7 becomes 8 after
        // following and goes back to 7 after unfollowing.
        waitFor(() -> num.getText().toString().equals("" + followers));
        ViewGroup tabs = field(mActivity, "mSlidingTabLayout");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Each tab title must fit on one line.
            assertEquals(1, ((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(1)).getLineCount());
        }

        view(R.id.player_attention_layout).performClick();
        waitFor(() -> num.getText().toString().equals("" + (followers + 1)));
        assertEquals(View.VISIBLE, view(R.id.player_attentioned_text).getVisibility());
        assertTrue(com.solrorel.live.yese.Screens.visible(num));
        assertTrue(get(followed).contains("\"ret\":1"));

        view(R.id.player_attention_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> num.getText().toString().equals("" + followers));
        assertTrue(get(followed).contains("\"ret\":0"));
    }

    @Test
    public void viewerRankTabListsTheRoomsGivers() {
        open(ROOM);

        ((ViewPager) view(R.id.player_tab_view_pager)).setCurrentItem(1);
        // Lets the newly selected page create and fill its views before they are looked up.
        settle();
        ListView list = (ListView) view(R.id.viewer_rank_list_view);
        waitFor(() -> list.getAdapter().getCount() > 1);
        // Row 0 of the rank list is the day title string. Only the rows after it are givers.
        assertEquals(mActivity.getString(R.string.viewer_rank_day_title), list.getAdapter().getItem(0));
        boolean listed = false;
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            listed |= row instanceof HotViewerData && "路人甲".equals(((HotViewerData) row).getNickName());
        }
        assertTrue(listed);
    }

    @Test
    public void actorTabShowsTheActor() {
        open(ROOM);

        ((ViewPager) view(R.id.player_tab_view_pager)).setCurrentItem(2);
        settle();

        assertEquals("小美", ((TextView) view(R.id.actor_name_text_view)).getText().toString());
        assertEquals("每晚八点唱歌", ((TextView) view(R.id.actor_affiche_title_details)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.actor_hp_pb).getVisibility());
    }

    @Test
    public void aSuperManagerMutesAUserFromTheNameInChat() throws Exception {
        login(QQ_SUPER_MANAGER);
        open(ROOM);
        // A user of the server who only chats here.
        int target = new org.json.JSONObject(get("/qq!qqMobileAccess.action?openId=player-card&nickName=" + java.net.URLEncoder.encode("小白", "UTF-8"))).getJSONObject("userInfo").getInt("vsId");
        OtherSide other = new OtherSide(imId(target), Integer.toString(ROOM));
        other.send(chatFrom(target, "小白", "大家好"));
        waitFor(() -> chatShows("小白"));

        ChatMessageData line = lastChat();
        ClickableSpan[] spans = line.getChatSpanStrBuilder().getSpans(0, line.getChatSpanStrBuilder().length(), ClickableSpan.class);
        // The sender's name in the chat line is a ClickableSpan, and clicking it opens that user's
        // card dialog.
        spans[0].onClick(view(R.id.chat_recycler_view));
        Dialog card = ShadowDialog.getLatestDialog();
        waitFor(() -> card.findViewById(R.id.dialog_content).getVisibility() == View.VISIBLE);
        assertEquals("小白", ((TextView) card.findViewById(R.id.nickName)).getText().toString());
        // The mute control shows for this super manager, and tapping it mutes the user on the
        // server. A later send by that user then gets FORBIDDEN_IN_CHATROOM.
        assertEquals(View.VISIBLE, card.findViewById(R.id.gag_ll).getVisibility());

        card.findViewById(R.id.gag_ll).performClick();
        waitFor(() -> StubServer.state().isMuted(Integer.toString(ROOM), imId(target)));
        assertEquals(ImService.FORBIDDEN_IN_CHATROOM, other.send(chatFrom(target, "小白", "还在吗")));

        // The room is left before the next card's reply arrives; the reply has nowhere to show.
        Screens.delay("/room!getUserInfoAll", 300);
        spans[0].onClick(view(R.id.chat_recycler_view));
        mController.pause().stop().destroy();
        // Waiting 500 ms, longer than the 300 ms delay, means the card's reply arrives only after
        // the screen has been destroyed.
        Thread.sleep(500);
        settle();
        assertEquals(View.INVISIBLE, card.findViewById(R.id.dialog_content).getVisibility());
    }

    @Test
    public void viewerCountShowsInTheChatTab() {
        open(ROOM);
        // The viewer count is shown in the chat tab's mVierTextView.
        TextView tab = field(field(mActivity, "mSlidingTabLayout"), "mVierTextView");
        String name = mActivity.getString(R.string.player_chat_tab_name);
        waitFor(() -> tab.getText().toString().startsWith(name + "("));
        System.gc();

        new OtherSide("player-viewer-a", Integer.toString(ROOM));
        new OtherSide("player-viewer-b", Integer.toString(ROOM));

        // The room's members (the two above among them) and its 30 robots.
        waitFor(() -> tab.getText().toString().equals(
                name + "(" + (ImService.get().members(Integer.toString(ROOM)).size() + 30) + ")"));
        assertTrue(ImService.get().members(Integer.toString(ROOM)).contains("player-viewer-b"));
    }

    @Test
    public void giftAndPrizeAnimationsAreHandedToTheEngine() throws Exception {
        open(ROOM);
        waitFor(() -> GiftDefine.getInstance(mApp).getGiftData(6) != null);
        // The icons were fetched before (the wrappers' cache under /sdcard/VShow/ImageCache).
        File cache = new File(Environment.getExternalStorageDirectory(), "VShow/ImageCache");
        // Each cached file is named by the MD5 of the icon's full URL. StubServer.start() gives
        // the server's base URL here as well.
        cache.mkdirs();
        for (String icon : new String[]{"/img/user-10004.png", "/img/gift-3.png"}) {
            Files.write(new File(cache, Utils.stringMD5(
                    StubServer.start() + icon)).toPath(), new byte[]{1});
        }
        // Starts the record of engine calls empty, so only the two pushes below are counted.
        Cocos2dxLuaCalls.clear();

        ImService.get().push(Integer.toString(ROOM), imId(10004), CommandNotificationMessage.obtain("gift",
                "[{\"giftId\":3,\"giftNum\":2,\"sendUserId\":\"10004\",\"sendUserName\":\"路人甲\",\"userIcon\":\""
                        + StubServer.start() + "/img/user-10004.png\",\"giftName\":\"跑车\",\"giftUrl\":\""
                        + StubServer.start() + "/img/gift-3.png\",\"showerName\":\"小美\",\"showerRoomId\":\"20001\",\"showType\":1}]"));
        ImService.get().push(Integer.toString(ROOM), imId(10004), CommandNotificationMessage.obtain("prizeReceive",
                "[{\"showType\":4,\"isAllRoom\":0,\"userName\":\"路人甲\",\"showerName\":\"小美\",\"showerRoomId\":\"20001\",\"userIcon\":\""
                        + StubServer.start() + "/img/user-10004.png\",\"prizeNum\":500,\"prizeCount\":1,\"giftId\":6,\"userId\":\"10004\"}]"));

        waitFor(() -> Cocos2dxLuaCalls.received().size() >= 2);
        String all = Cocos2dxLuaCalls.received().toString();
        // giftNum 2 appears as count 2 in a gift-type call, and prizeNum 500 appears in a
        // lucky-type call.
        assertTrue(all, all.contains("\"type\":\"gift\"") && all.contains("\"count\":2"));
        assertTrue(all, all.contains("\"type\":\"lucky\"") && all.contains("500"));
    }

    private RoseGotStatusControl rose() {
        return field(control(), "mRoseGotStatusControl");
    }

    /** Leaves the room and comes back later; the rose stock kept in memory is gone. */
    private void reopen(long afterMillis) throws Exception {
        mController.pause().stop().destroy();
        Thread.sleep(afterMillis);
        // With the static mSelf cleared, the next GiftDefine.getInstance no longer finds the old
        // instance.
        ReflectionHelpers.setStaticField(GiftDefine.class, "mSelf", null);
        open(ROOM);
    }

    @Test
    public void timedRoseIsPickedUpOnceAndTheStockIsSentAsAFreeRose() throws Exception {
        login("qq-openid-player-rose");
        open(ROOM);
        // A positive mGotSeconds means the watch-time countdown for the timed rose is running.
        waitFor(() -> (int) field(rose(), "mGotSeconds") > 0);
        // Back when the watch time is up: the ready rose shows at once.
        reopen(3100);
        waitFor(() -> video().isPlaying());
        ImageView roseIv = field(rose(), "mRoseGotIv");
        assertEquals(View.VISIBLE, roseIv.getVisibility());

        roseIv.performClick();
        // Picking up the rose starts the countdown again and raises the stock to 1.
        waitFor(() -> (int) field(rose(), "mGotSeconds") > 0);
        TextView stock = (TextView) view(R.id.rose_curr_num_tv);
        assertEquals(String.format(mActivity.getString(R.string.chat_got_rose_toast), 1), ShadowToast.getTextOfLatestToast());
        assertEquals("1", stock.getText().toString());

        reopen(0);
        TextView stockAgain = (TextView) view(R.id.rose_curr_num_tv);
        // The stock reads 1 again, even though the copy kept in memory was dropped.
        waitFor(() -> "1".equals(stockAgain.getText().toString()));
        OtherSide other = new OtherSide(imId(10002), Integer.toString(ROOM));

        view(R.id.send_rose_btn).performClick();
        waitFor(() -> "0".equals(stockAgain.getText().toString()));
        // Sending uses up the stock. The room receives a gift command carrying giftId 5.
        waitFor(() -> other.received("RC:CmdNtf").stream().anyMatch(m ->
                ((CommandNotificationMessage) m.getContent()).getData().contains("\"giftId\":5")));
    }

    @Test
    public void floatingActivityBadgeShowsAndOpensTheActivityPage() {
        // The update config as this screen reads it: one "activity" object.
        DataManager.getInstance(mApp).parseUpdateInfoToUpdateData(
                "{\"selfupdate\":{},\"sensitive\":{\"version\":1,\"fileUrl\":\"\"},\"activity\":{\"onOff\":\"on\","
                        + "\"toaddress\":\"" + StubServer.start() + "/lucky\",\"showpic\":[\"" + StubServer.start()
                        + "/img/activity-1.png\",\"" + StubServer.start() + "/img/activity-2.png\"],\"time\":300}}");
        open(ROOM);
        ImageView badge = field(mActivity, "mFlexibleImageView");

        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertTrue(badge.getDrawable() instanceof AnimationDrawable);
        // The badge animates one frame for each of the two pictures.
        assertEquals(2, ((AnimationDrawable) badge.getDrawable()).getNumberOfFrames());
        badge.performClick();
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // No login happens in this test, and the page opened is the target address with vsId=0
        // appended.
        assertTrue(started.getExtras().toString(), started.getExtras().toString().contains(StubServer.start() + "/lucky?vsId=0"));
    }

    @Test
    public void shareOpensTheShareSheetForTheRoom() {
        open(ROOM);

        ((View) field(playerView(), "mShareBtn")).performClick();

        // Sharing starts ShareActivity with the room id, the actor's name and the actor's avatar
        // URL.
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("20001", started.getStringExtra("roomId"));
        assertEquals("小美", started.getStringExtra("showName"));
        assertEquals(StubServer.start() + "/img/user-10001.png", started.getStringExtra("avatarUrl"));
    }

    /**
     * Sends a plain GET of the path to the server and returns the reply body decoded as UTF-8.
     */
    private static String get(String path) throws Exception {
        java.net.URLConnection c = new java.net.URL(StubServer.start() + path).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
