package com.solrorel.live.yese.player;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.dataManager.ImDataManager;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.player.data.ChatMessageData;
import com.solrorel.live.yese.player.data.PlayerDataManager;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import io.rong.message.TextMessage;
import stubserver.ImService;

/**
 * PlayerActivity started as Android would start it, with the extras it reads, against the
 * replacement server and IM service; the room is the seed's 20001 (actor 小美, 10001).
 */
public abstract class PlayerTestBase {

    /** Seed users of the replacement server (stubs/resources/stubserver/seed.json). */
    protected static final String QQ_RICH_USER = "qq-openid-10004";
    protected static final String QQ_SUPER_MANAGER = "qq-openid-10005";

    protected static final int ROOM = 20001;

    protected Application mApp;
    private final List<Object> mKeep = new ArrayList<>();

    protected ActivityController<PlayerActivity> mController;
    protected PlayerActivity mActivity;

    @Before
    public void grantPermissions() {
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Logs in through the QQ access endpoint as the server's user with this QQ id, then joins IM. */
    protected void login(String openId) throws Exception {
        final boolean[] done = new boolean[2];
        MineDataManager.getInstance(mApp).toQQLogin(new JSONObject()
                .put("openid", openId).put("access_token", "token-" + openId).put("expires_in", 7200),
                new MineDataManager.LoginCallBack() {
                    @Override
                    public void getLoginResult(Boolean success) {
                        done[0] = true;
                        done[1] = success;
                    }
                });
        waitFor(() -> done[0]);
        assertTrue("login " + openId, done[1]);
        connectIm();
    }

    /** What the app's start does: connect to IM as the current user (or a visitor). */
    protected void connectIm() {
        final boolean[] connected = new boolean[1];
        ImDataManager.ImConnectCallback callback = new ImDataManager.ImConnectCallback() {
            @Override
            public void connectFinish(boolean isSucceed) {
                connected[0] = true;
            }

            @Override
            public void hasBeenForbid() {
            }
        };
        mKeep.add(callback);
        ImDataManager.getInstance(mApp).init(callback);
        waitFor(() -> connected[0]);
    }

    /** Runs the main looper until the condition holds (OkHttp and IM answer on other threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in 10 s");
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets replies already on their way arrive. */
    protected static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A field of an object of the app, read as the test's view into a screen. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        return (T) ReflectionHelpers.getField(owner, name);
    }

    /** Another member of a chat room, connected to the IM service under its own user id. */
    protected static class OtherSide implements ImService.Client {
        private final String mRoomId;
        private final String mUserId;
        private final List<Message> mReceived = new ArrayList<>();

        public OtherSide(String userId, String roomId) {
            mUserId = userId;
            mRoomId = roomId;
            ImService.get().connect(userId, this);
            ImService.get().join(roomId, userId, this, false);
        }

        public int send(MessageContent content) {
            return ImService.get().send(mRoomId, mUserId, this, content);
        }

        public synchronized List<Message> received(String objectName) {
            List<Message> list = new ArrayList<>();
            for (Message m : mReceived) {
                if (objectName.equals(m.getObjectName())) {
                    list.add(m);
                }
            }
            return list;
        }

        @Override
        public synchronized void onMessage(Message message) {
            mReceived.add(message);
        }

        @Override
        public void onKicked() {
        }
    }

    /** The device is on Wi-Fi (Robolectric's default network is mobile data). */
    protected void onWifi(boolean wifi) {
        ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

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
        onWifi(true);
        if (!MineDataManager.getInstance(mApp).getMineData().isLogin()) {
            connectIm();
        }
        mController = Robolectric.buildActivity(PlayerActivity.class, playIntent(roomId)).setup();
        mActivity = mController.get();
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
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 4000);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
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
        List<ChatMessageData> list = PlayerDataManager.getInstance(mApp).getChatMsgDatas();
        return list.get(list.size() - 1);
    }

    /** A chat line as another user's app sends it (the extra holds the sender's card). */
    protected static TextMessage chatFrom(int vsId, String nickName, String content) {
        TextMessage message = TextMessage.obtain(content);
        message.setExtra("{\"userInfo\":{\"nickName\":\"" + nickName + "\",\"vsId\":" + vsId
                + ",\"userType\":0,\"powerType\":3}}");
        return message;
    }

    protected static String imId(int vsId) {
        return String.format("vs%010x", vsId);
    }
}
