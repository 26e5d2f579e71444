/*
 * Drives LiveActivity as the broadcaster under Robolectric and checks both the screens and the
 * server state behind them. openGoLiveScreen or goLive must run first, because they set
 * mController and mActivity for every other step. Progress is read from private fields: the
 * current fragment wrapper tells which screen is showing, and the streamer object inside the
 * camera preview wrapper exposes flags such as mPreviewing, mRecording, mMuteAudio, mAudioOnly and
 * mUrl. get reads room state straight from the test server over HTTP. OtherSide joins the room on
 * the IM service to see what the app broadcasts.
 */
package com.solrorel.live.yese.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.fragmentView.FragmentViewWrapper;

import com.ksyun.media.streamer.kit.KSYStreamer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.rong.imlib.model.Message;
import io.rong.message.CommandNotificationMessage;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import org.json.JSONObject;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The broadcaster's flow of LiveActivity (type 1, as the go-live tab starts it): the pre-live
 * screen, start (open_room, start_room, the push to the server's stream URL, the live overlay),
 * the camera and microphone controls, the background, end with the summary, and the network check.
 */
@RunWith(RobolectricTestRunner.class)
public class GoLiveTest extends LiveTestBase {

    /**
     * The controller is kept so tests can drive pause, resume and newIntent on the same activity.
     */
    private ActivityController<LiveActivity> mController;
    private LiveActivity mActivity;

    /**
     * Opens the go-live screen and lets pending work finish before the test reads any views.
     */
    private void openGoLiveScreen() throws Exception {
        mController = openGoLive();
        mActivity = mController.get();
        settle();
    }

    /**
     * Returns the fragment wrapper now on screen. Its type tells which screen is showing:
     * PreLiveFragment before start, LiveFragment while live, FinishLiveFragment after end.
     */
    private FragmentViewWrapper current() {
        return field(mActivity, "mCurrFragViewWrapper");
    }

    /**
     * Returns the streamer held by the camera preview wrapper. The push-related assertions read
     * its private flags.
     */
    private Object streamer() {
        return field(field(mActivity, "mCameraPreViewWrapper"), "mStreamer");
    }

    /** Start with WeChat Moments, the preset share target: the share, back from WeChat, live. */
    private void goLive(String title) throws Exception {
        openGoLiveScreen();
        ((EditText) mActivity.findViewById(R.id.pre_live_title_edit_view)).setText(title);
        mActivity.findViewById(R.id.pre_live_start_btn).performClick();
        // The static flag is set once the share has been handed off at start.
        waitFor(() -> PreLiveFragment.FLAG_IS_AFTER_SHARE_BACK);
        // Pausing and resuming stands for coming back from the share app, and only that lets the
        // start carry on to the live screen.
        mController.pause().resume();
        // Waits for both the live overlay and an active push, because the fragment can switch
        // before recording begins.
        waitFor(() -> current() instanceof LiveFragment && (Boolean) field(streamer(), "mRecording"));
    }

    @Test
    public void preLiveScreenShowsOverTheCameraPreview() throws Exception {
        openGoLiveScreen();

        assertTrue(current() instanceof PreLiveFragment);
        assertNotNull(mActivity.findViewById(R.id.pre_live_start_btn));
        assertTrue((Boolean) field(streamer(), "mPreviewing"));
    }

    /**
     * The characters / : * ? < > | and the double quote are dropped, leaving "abcdefgh" (8
     * characters). Seven of the following Chinese characters are then kept, so the title stops at
     * 15 characters.
     */
    @Test
    public void titleLosesForbiddenCharactersAndStopsAtFifteen() throws Exception {
        openGoLiveScreen();
        EditText title = (EditText) mActivity.findViewById(R.id.pre_live_title_edit_view);

        title.setText("a/b:c*d?e<f>g|h\"今晚唱歌一起来听听吧");

        assertEquals("abcdefgh今晚唱歌一起来", title.getText().toString());
    }

    @Test
    public void shareTargetsAreChosenOneAtATime() throws Exception {
        openGoLiveScreen();
        View moments = mActivity.findViewById(R.id.pre_live_share_wx_group);
        View qq = mActivity.findViewById(R.id.pre_live_share_qq_friend);
        // Moments is preselected, and choosing QQ must clear it, so at most one target is on at a
        // time.
        assertTrue(moments.isSelected());

        qq.performClick();

        assertTrue(qq.isSelected());
        assertFalse(moments.isSelected());
    }

    @Test
    public void startOpensAndStartsTheRoomThenPushesToTheServersUrl() throws Exception {
        goLive("今晚唱歌");

        String roomId = field(mActivity, "mRoomId");
        String url = field(mActivity, "mOutStreamUrl");
        assertEquals(url, field(streamer(), "mUrl"));
        // The push URL must point at the local RTMP server, with a path starting "vs" plus the
        // user's id and a dash.
        assertTrue(url.startsWith("rtmp://127.0.0.1:1935/live/vs" + mineId() + "-"));
        String info = get("/room!getRoomInfo?roomId=" + roomId);
        // The body is passed as the failure message. Status 2 means the room is live, and the
        // title typed before start must be stored with the room.
        assertTrue(info, info.contains("\"status\":2"));
        assertTrue(info, info.contains("今晚唱歌"));
    }

    @Test
    public void qqShareChosenBeforeStartIsSentThenTheLiveStarts() throws Exception {
        openGoLiveScreen();
        mActivity.findViewById(R.id.pre_live_share_qq_friend).performClick();

        mActivity.findViewById(R.id.pre_live_start_btn).performClick();
        waitFor(() -> PreLiveFragment.FLAG_IS_AFTER_SHARE_BACK);
        // The QQ share intent is read before the pause and resume. It must be the QQ share
        // activity, and the live must still start after the return.
        Intent qq = shadowOf(mActivity).getNextStartedActivity();
        mController.pause().resume();
        assertEquals("com.tencent.connect.common.AssistActivity", qq.getComponent().getClassName());
        waitFor(() -> current() instanceof LiveFragment && (Boolean) field(streamer(), "mRecording"));
    }

    @Test
    public void muteButtonMutesTheStream() throws Exception {
        goLive("");

        mActivity.findViewById(R.id.live_mute_btn).performClick();

        assertTrue((Boolean) field(streamer(), "mMuteAudio"));
    }

    @Test
    public void backgroundSendsAudioOnlyAndTellsTheViewersAway() throws Exception {
        goLive("");
        // The viewer's IM id is "vs" plus the vsId as ten lowercase hex digits: 10002 is 0x2712,
        // which gives vs0000002712.
        OtherSide viewer = new OtherSide("vs" + String.format("%010x", 10002), field(mActivity, "mRoomId"));

        mController.pause();
        assertTrue((Boolean) field(streamer(), "mAudioOnly"));
        // Going to the background switches the push to audio only and sends the room a status
        // command with code 1. On resume a code 0 follows, so the list reads [1, 0].
        waitFor(() -> statusCodes(viewer).equals("[1]"));
        mController.resume();
        assertFalse((Boolean) field(streamer(), "mAudioOnly"));
        waitFor(() -> statusCodes(viewer).equals("[1, 0]"));
    }

    /**
     * Collects the code of every "status" command the member received, in arrival order, as a list
     * string such as "[1, 0]". Other command names are skipped.
     */
    private static String statusCodes(OtherSide side) throws Exception {
        List<Integer> codes = new ArrayList<>();
        for (Message m : side.received("RC:CmdNtf")) {
            CommandNotificationMessage c = (CommandNotificationMessage) m.getContent();
            if ("status".equals(c.getName())) {
                codes.add(new JSONObject(c.getData()).getInt("code"));
            }
        }
        return codes.toString();
    }

    @Test
    public void endClosesTheRoomAndShowsTheSummaryWithoutPushingAgain() throws Exception {
        goLive("");
        String roomId = field(mActivity, "mRoomId");

        // The live started two and a half minutes ago; the summary counts whole minutes.
        Object room = ReflectionHelpers.callInstanceMethod(StubServer.state(), "room",
                ReflectionHelpers.ClassParameter.from(int.class, Integer.parseInt(roomId)));
        ReflectionHelpers.setField(room, "liveStart", System.currentTimeMillis() - 150000);
        mActivity.findViewById(R.id.live_close_btn).performClick();
        // In the close dialog it is the cancel_btn that goes on to end the live.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        waitFor(() -> current() instanceof FinishLiveFragment);
        settle();

        // Status 1 means the room is closed again on the server.
        assertTrue(get("/room!getRoomInfo?roomId=" + roomId).contains("\"status\":1"));
        assertFalse((Boolean) field(streamer(), "mRecording"));
        assertEquals("2", ((TextView) mActivity.findViewById(R.id.living_over_living_time)).getText().toString());
        TextView watchNum = (TextView) mActivity.findViewById(R.id.living_over_watch_num);
        assertFalse(watchNum.getText().toString().isEmpty());
        // Unlike during the live, a pause and resume after the end must not restart the push.
        mController.pause().resume();
        assertFalse((Boolean) field(streamer(), "mRecording"));
    }

    @Test
    public void publishFailureAsksAndRetryPushesAgain() throws Exception {
        goLive("");

        KSYStreamer.OnErrorListener errors = field(field(mActivity, "mCameraPreViewWrapper"), "mOnErrorListener");
        // Feeding -1010 to the streamer's error listener must stop the push and show the
        // publish-failed dialog.
        errors.onError(-1010, 0, 0);

        assertFalse((Boolean) field(streamer(), "mRecording"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.live_streamer_publish_failed_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // In this dialog the negative button retries the push, which sets mRecording again.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue((Boolean) field(streamer(), "mRecording"));
    }

    @Test
    public void aConnectionBreakWhileOnlineKeepsTheStreamGoing() throws Exception {
        goLive("");

        KSYStreamer.OnErrorListener errors = field(field(mActivity, "mCameraPreViewWrapper"), "mOnErrorListener");
        // Unlike -1010, error -1007 must leave the push running.
        errors.onError(-1007, 0, 0);
        settle();
        assertTrue((Boolean) field(streamer(), "mRecording"));
    }

    /** A push tapped while live reaches the live room (singleTask), which ends and opens the pushed room. */
    @Test
    public void notificationForAnotherRoomEndsTheLiveAndOpensThatRoom() throws Exception {
        goLive("");
        String roomId = field(mActivity, "mRoomId");
        // Empties the queue of started activities, so the next read returns only the activity
        // opened by the tap.
        while (shadowOf(mApp).getNextStartedActivity() != null) {
        }

        UMessage push = new UMessage();
        push.extra = new HashMap<>();
        push.extra.put("extraRoomId", "20001");
        push.extra.put("extraUiType", "2");
        // Reads the click handler out of PushAgent and calls it directly, as a tap on a
        // notification for room 20001 would.
        UmengNotificationClickHandler tap = ReflectionHelpers.getField(PushAgent.getInstance(mApp), "mNotificationClickHandler");
        tap.dealWithCustomAction(mApp, push);
        Intent tapped = shadowOf(mApp).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), tapped.getComponent().getClassName());
        // The tapped intent is delivered to the running activity, which must close its own room on
        // the server before opening the other one.
        mController.newIntent(tapped);
        waitFor(() -> get("/room!getRoomInfo?roomId=" + roomId).contains("\"status\":1"));

        assertTrue(mActivity.isFinishing());
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), next.getComponent().getClassName());
        // The next activity is a full-screen viewer of room 20001.
        assertEquals(20001, next.getIntExtra(LiveActivity.EXTRA_ROOM_ID, 0));
        assertEquals(LiveActivity.UI_TYPE_VIEWER_FULL, next.getIntExtra(LiveActivity.EXTRA_UI_TYPE, 0));
    }

    @Test
    public void withoutNetworkTheScreenSaysSoAndCloses() throws Exception {
        login(QQ_RICH_USER);
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the activity shows its no-network dialog during setup, and the
        // dialog's confirm button finishes it.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent(mApp, LiveActivity.class);
        intent.putExtra(LiveActivity.EXTRA_UI_TYPE, LiveActivity.UI_TYPE_SHOWER_LIVE);
        mActivity = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.player_no_network_dialog_content),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void startingARoomThatIsAlreadyLiveIsRefused() throws Exception {
        goLive("");
        // A second broadcaster activity is built from the same intent while the first one is still
        // live, so the server refuses its start.
        LiveActivity second = Robolectric.buildActivity(LiveActivity.class, mActivity.getIntent()).setup().get();
        second.findViewById(R.id.pre_live_share_wx_group).performClick();

        second.findViewById(R.id.pre_live_start_btn).performClick();
        waitFor(() -> mApp.getString(R.string.pre_live_start_room_failed_start_yet).equals(ShadowToast.getTextOfLatestToast()));

        // After the refusal the second activity stays on its pre-live screen.
        assertTrue(field(second, "mCurrFragViewWrapper") instanceof PreLiveFragment);
    }

    @Test
    public void silentMicrophoneStopsTheStart() throws Exception {
        openGoLiveScreen();
        // Every microphone read returns 0 bytes, so the start sees no audio, shows a toast and
        // opens no dialog.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                return 0;
            }
        });

        mActivity.findViewById(R.id.pre_live_start_btn).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("未获取麦克风权限，请进入设置中更改", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    /**
     * Fetches a path from the test server as UTF-8 text. Any failure becomes an AssertionError,
     * including an HTTP error status that makes getInputStream throw. Because it throws no checked
     * exception, it can be called inside waitFor conditions.
     */
    static String get(String path) {
        try (InputStream in = new URL(StubServer.start() + path).openConnection().getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
