/*
 * Gives the live-room tests a logged-in app whose IM connection belongs to that same user. Each
 * test first gets camera, microphone and storage permissions in grantPermissions. login then waits
 * for the QQ login callback and calls connectIm, which repeats the IM init until the connected IM
 * user is the logged-in one. waitFor and settle idle the main looper by hand, because network and
 * IM replies are posted to it from other threads and nothing after a reply runs until a test idles
 * it. OtherSide is a second room member registered straight with the IM service, and it records
 * what it receives.
 */
package com.solrorel.live.yese.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solrorel.live.yese.dataManager.ImDataManager;
import com.solrorel.live.yese.mine.data.MineDataManager;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import stubserver.ImService;

/**
 * Shared set-up of the live and player tests (the app as TestVshowApp starts it, with the
 * replacement server and IM service): camera and microphone granted, login through the QQ stand-in, and
 * a second IM member of a room ("the other side") that sees what the app sends and can send to it.
 */
public abstract class LiveTestBase {

    /** Seed users of the replacement server (stubs/resources/stubserver/seed.json). */
    protected static final String QQ_RICH_USER = "qq-openid-10004";
    protected static final String QQ_SUPER_MANAGER = "qq-openid-10005";

    protected Application mApp;

    /**
     * Keeps a strong reference to each IM connect callback that connectIm creates, for the life of
     * the test object; nothing reads the list back.
     */
    private final List<Object> mKeep = new ArrayList<>();

    @Before
    public void grantPermissions() {
        // Runs before each test, so every live screen starts with these permissions already
        // granted on the Robolectric application.
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Logs in through the QQ access endpoint as the server's user with this QQ id, then joins IM. */
    protected void login(String openId) throws Exception {
        // done[0] marks that the callback ran and done[1] holds its result; arrays let the
        // anonymous callback write to this method's locals.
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
        // The login reply arrives through the main looper, so waitFor must idle it; this fails
        // after 10 s if the callback never runs.
        waitFor(() -> done[0]);
        // A login that finishes but reports failure stops the test here, before any IM connection
        // is tried.
        assertTrue("login " + openId, done[1]);
        connectIm();
    }

    /**
     * What the app's start does: connect to IM as the current user. The app's own start connects
     * as a visitor at the same time; whichever connection comes last counts, so this connects
     * again until the IM user is the logged-in one.
     */
    protected void connectIm() {
        // Read once before the loop: the IM id the connected user must match. When it is null, the
        // first finished connection is accepted.
        String imId = MineDataManager.getInstance(mApp).getMineData().getImId();
        // At most five connects; if the visitor connection from app start keeps winning, the
        // AssertionError below ends the test.
        for (int attempt = 0; attempt < 5; attempt++) {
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
            // connectFinish marks the attempt done whether or not it succeeded; success is judged
            // only by the user id check below.
            waitFor(() -> connected[0]);
            // Gives a competing connection that is still in flight time to land before the current
            // IM user id is compared.
            settle();
            if (imId == null || imId.equals(RongIMClient.getInstance().getCurrentUserId())) {
                return;
            }
        }
        throw new AssertionError("IM user is not " + imId);
    }

    /** LiveActivity as the go-live tab starts it (type 1), for a new user: the server keeps a started room live across tests. */
    protected ActivityController<LiveActivity> openGoLive() throws Exception {
        // A fresh openid on each call, built from System.nanoTime, makes the server create a new
        // user, so no room left live by an earlier test belongs to it.
        login("qq-broadcaster-" + System.nanoTime());
        // The flag is static, so a value set by an earlier test in the same run could still be
        // set; it is cleared before the activity is built.
        PreLiveFragment.FLAG_IS_AFTER_SHARE_BACK = false;
        Intent intent = new Intent(mApp, LiveActivity.class);
        intent.putExtra(LiveActivity.EXTRA_UI_TYPE, LiveActivity.UI_TYPE_SHOWER_LIVE);
        // setup() takes the activity through create, start and resume, so it is visible when
        // returned.
        return Robolectric.buildActivity(LiveActivity.class, intent).setup();
    }

    protected int mineId() {
        return MineDataManager.getInstance(mApp).getMineData().getMineId();
    }

    /** Runs the main looper until the condition holds (OkHttp and IM answer on other threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        // The deadline is wall-clock time, 10000 ms after the call. Each round idles the main
        // looper, checks the condition, then sleeps 20 ms so other threads can post. A reply that
        // arrives after 3 s is therefore seen within about one extra round.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in 10 s");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets replies already on their way arrive. */
    protected static void settle() {
        // Ten rounds of idling plus a 30 ms sleep, about 300 ms, with no condition to wait on. The
        // final idle runs whatever arrived during the last sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, without the final idle.
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A field of an object of the app, read as the test's view into a screen. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        // Reads the named field by reflection, private fields included. The cast is unchecked, so
        // a wrong T only fails where the caller uses the value.
        return (T) ReflectionHelpers.getField(owner, name);
    }

    /** Another member of a chat room, connected to the IM service under its own user id. */
    protected static class OtherSide implements ImService.Client {
        public final String userId;
        public final String roomId;
        /**
         * Filled through onMessage by the IM service and read by tests; onMessage and
         * received(String) both synchronize on this object.
         */
        public final List<Message> received = new ArrayList<>();

        public OtherSide(String userId, String roomId) {
            this.userId = userId;
            this.roomId = roomId;
            // Connects first, so the member exists under its user id when it joins the room.
            ImService.get().connect(userId, this);
            ImService.get().join(roomId, userId, this, false);
        }

        public int send(MessageContent content) {
            return ImService.get().send(roomId, userId, this, content);
        }

        /**
         * Returns a new list, in arrival order, of the received messages whose object name equals
         * the given one; it is empty when none match.
         */
        public synchronized List<Message> received(String objectName) {
            List<Message> list = new ArrayList<>();
            for (Message m : received) {
                if (objectName.equals(m.getObjectName())) {
                    list.add(m);
                }
            }
            return list;
        }

        @Override
        public synchronized void onMessage(Message message) {
            received.add(message);
        }

        @Override
        public void onKicked() {
        }
    }
}
