/*
 * Shared setup for the player tests: it starts PlayerActivity through Robolectric with the intent
 * extras it needs, controls whether the device looks like it is on Wi-Fi, and reads the chat list
 * as it is shown. open() has to come first in each test, since it sets mController and mActivity,
 * which the other helpers use. Login, IM, field() and waitFor come from LiveTestBase.
 */
package com.solrorel.live.yese.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.live.LiveTestBase;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.player.data.ChatMessageData;
import com.solrorel.live.yese.player.data.PlayerDataManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import io.rong.message.TextMessage;

/**
 * PlayerActivity started as Android would start it, with the extras it reads, against the
 * replacement server and IM service (login, IM and waiting from LiveTestBase); the room is the
 * seed's 20001 (actor 小美, 10001).
 */
public abstract class PlayerTestBase extends LiveTestBase {

    protected static final int ROOM = 20001;

    /**
     * Kept so tests can drive lifecycle and configuration changes on the same activity.
     */
    protected ActivityController<PlayerActivity> mController;
    protected PlayerActivity mActivity;

    /** The device is on Wi-Fi (Robolectric's default network is mobile data). */
    protected void onWifi(boolean wifi) {
        // Sets a connected active network; true gives TYPE_WIFI and false gives TYPE_MOBILE, which
        // is what the mobile data prompt looks at.
        ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /**
     * The extras match what PlayerActivity reads at start; only the room id and the cover URL
     * depend on the argument.
     */
    protected Intent playIntent(int roomId) {
        Intent intent = new Intent(mApp, PlayerActivity.class);
        intent.putExtra(PlayerActivity.EXTRA_ROOM_ID, roomId);
        intent.putExtra(PlayerActivity.EXTRA_ROOM_TITLE, "小美的歌房");
        intent.putExtra(PlayerActivity.EXTRA_ACTOR_NAME, "小美");
        intent.putExtra(PlayerActivity.EXTRA_ACTOR_LEVEL, 14);
        intent.putExtra(PlayerActivity.EXTRA_COVER_IMAGE_PATH, stubserver.StubServer.start() + "/img/room-" + roomId + ".png");
        return intent;
    }

    /** Opens the room on Wi-Fi (as a visitor unless the test logged in) and waits for its info. */
    protected void open(int roomId) {
        // Wi-Fi is set first so the mobile data prompt never blocks playback in tests that do not
        // test it.
        onWifi(true);
        // IM is connected here only when nobody is logged in.
        if (!MineDataManager.getInstance(mApp).getMineData().isLogin()) {
            connectIm();
        }
        mController = Robolectric.buildActivity(PlayerActivity.class, playIntent(roomId)).setup();
        mActivity = mController.get();
        // The room info arrives from the server on another thread; settle() then lets the posted
        // UI work run.
        waitFor(() -> field(mActivity, "mRoomInfo") != null);
        settle();
    }

    protected PlayerView playerView() {
        return field(mActivity, "mPlayerView");
    }

    protected PlayerView.PlayStatusControl control() {
        return playerView().getPlayStatusControl();
    }

    protected View view(int id) {
        return mActivity.findViewById(id);
    }

    /** The lines the chat tab shows, laid out as the list shows them. */
    protected List<String> chatLines() {
        RecyclerView rv = (RecyclerView) view(R.id.chat_recycler_view);
        // Lays the list out 720 wide and 4000 tall so that the recent rows get views; only rows
        // with a view are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 4000);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Reads the displayed text of each row, badges and name included, not the
            // ChatMessageData.
            lines.add(((TextView) rv.getChildAt(i).findViewById(R.id.chat_msg_text_view)).getText().toString());
        }
        return lines;
    }

    protected boolean chatShows(String text) {
        for (String line : chatLines()) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    protected ChatMessageData lastChat() {
        // Throws if no chat line has arrived yet, since the index would be -1.
        List<ChatMessageData> list = PlayerDataManager.getInstance(mApp).getChatMsgDatas();
        return list.get(list.size() - 1);
    }

    /** A chat line as another user's app sends it (the extra holds the sender's card). */
    protected static TextMessage chatFrom(int vsId, String nickName, String content) {
        TextMessage message = TextMessage.obtain(content);
        // Gives the sender userType 0 and powerType 3, so the line is built like a normal user's
        // message.
        message.setExtra("{\"userInfo\":{\"nickName\":\"" + nickName + "\",\"vsId\":" + vsId
                + ",\"userType\":0,\"powerType\":3}}");
        return message;
    }

    protected static String imId(int vsId) {
        // "vs" plus the id in ten hex digits padded with zeros; 10002 is 0x2712, giving
        // "vs0000002712".
        return String.format("vs%010x", vsId);
    }
}
