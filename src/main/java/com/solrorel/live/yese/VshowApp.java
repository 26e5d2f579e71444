/*
 * onCreate runs once per process, before any screen. It sets up the Toast helper, creates the QQ
 * and WeChat handles and registers with WeChat, installs the push-tap handler, loads the user data
 * manager and connects IM, and starts WeShowService last. The public static fields are
 * process-wide state that screens read and set; they return to their defaults whenever the process
 * starts again. A tapped push either starts VshowActivity or, while broadcasting, switches
 * straight to the play screen.
 */
package com.solrorel.live.yese;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.ToastUtil;
import com.solrorel.live.yese.dataManager.ImDataManager;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.service.WeShowService;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

/**
 * The application: holds the QQ and WeChat handles and the flags the screens share, and at start
 * sets up what the rest of the app uses without starting it itself: the Toast context, the
 * signed-in user (restored from storage), the push-notification tap, the IM connection and the
 * Home-key watcher service.
 */
public class VshowApp extends Application {

    public static final String WX_APP_ID = "wx6d3c1a5e8b7f2094";
    public static final String mQQAppid = "1105823317";

    /**
     * Both are set in onCreate, before any activity runs, and kept for the whole process.
     */
    public static Tencent mTencent;
    public static IWXAPI api;

    /**
     * 1 until a WeChat login answer arrives. LoginActivity's onResume closes its waiting dialog
     * while it is 1, i.e. when the user came back from WeChat without an answer.
     */
    public static int EXCEPTION_WXLOGIN_FLAG = 1;
    /** Set by the forced-update dialog's cancel; VshowActivity then finishes. */
    public static boolean EXITAPP_FLAG = false;
    /** 1 when going live needs real-name authentication (from the update config). */
    public static int ISNEEDAUTH = 0;
    /**
     * The push handler reads this to choose between starting VshowActivity and switching rooms
     * directly.
     */
    public static boolean isLivingNow = false;
    /** Set once the user agreed to play on mobile data. */
    public static boolean isPlayLiveOnGprs = false;
    /** The push message whose notification was tapped last. */
    public static UMessage mMsg;

    /**
     * ImDataManager keeps its connect callbacks weakly, so the one handed to it lives here.
     */
    private ImDataManager.ImConnectCallback mImConnectCallback = new ImDataManager.ImConnectCallback() {
        @Override
        public void connectFinish(boolean isSucceed) {
            Log.d("VshowApp", "im connect " + isSucceed);
        }

        @Override
        public void hasBeenForbid() {
        }
    };

    /**
     * A tapped push names a room in its extras (the keys VshowActivity reads): the message is kept
     * for the click report and VshowActivity opens that room; while broadcasting, the live room is
     * closed first (LiveActivity.onNewIntent) and the pushed room opens.
     */
    private UmengNotificationClickHandler mNotificationClickHandler = new UmengNotificationClickHandler() {
        @Override
        public void dealWithCustomAction(Context context, UMessage msg) {
            // Stored statically, so each tap replaces the message kept from the previous one.
            mMsg = msg;
            Intent intent = new Intent(context, VshowActivity.class);
            // NEW_TASK lets the start work from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Set to 1 on every tapped push, whether or not it carries room extras.
            intent.putExtra("gotoplayerroomflag", 1);
            Map<String, String> extra = msg.extra;
            if (extra != null) {
                // The numeric extras arrive as strings and are parsed here; a missing or malformed
                // one is left out, so readers get their default.
                putIntExtra(intent, extra, "extraUiType");
                putIntExtra(intent, extra, "extraRoomId");
                putIntExtra(intent, extra, "extraViewerNum");
                // The stream address is passed as text, and is null when absent.
                intent.putExtra("extraLiveRtmp", extra.get("extraLiveRtmp"));
            }
            if (isLivingNow) {
                // Values are read back with 0 as the default; only an extraUiType of 2 makes the
                // third argument true, so "2" gives true while any other or missing value gives
                // false.
                ActivitySwitcher.entryPlayActivity(context, true, intent.getIntExtra("extraUiType", 0) == 2,
                        intent.getIntExtra("extraRoomId", 0), intent.getIntExtra("extraViewerNum", 0),
                        intent.getStringExtra("extraLiveRtmp"));
                // Returns without starting VshowActivity, so here the intent only carried the
                // parsed extras.
                return;
            }
            context.startActivity(intent);
        }
    };

    /**
     * Adds nothing for a key absent from the map.
     */
    private static void putIntExtra(Intent intent, Map<String, String> extra, String key) {
        String value = extra.get(key);
        if (value != null) {
            try {
                // trim lets a value such as " 42 " parse; "4a" throws and is only logged.
                intent.putExtra(key, Integer.parseInt(value.trim()));
            } catch (NumberFormatException e) {
                Log.w("VshowApp", "bad push extra " + key + ": " + value);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, so the Toast helper has the application context before the rest of the
        // setup.
        ToastUtil.init(this);

        // Both handles are made with the application context, which lives as long as the process.
        mTencent = Tencent.createInstance(mQQAppid, getApplicationContext());
        api = WXAPIFactory.createWXAPI(getApplicationContext(), WX_APP_ID, true);
        // Registers the app id with WeChat once per process, before any screen uses api.
        api.registerApp(WX_APP_ID);

        // From here on, taps on custom-action notifications reach dealWithCustomAction above.
        PushAgent.getInstance(this).setNotificationClickHandler(mNotificationClickHandler);

        // Called for its effect of creating the singleton with this context; the returned value is
        // not used.
        MineDataManager.getInstance(this);
        // Passing the field keeps the callback strongly reachable for the whole process.
        ImDataManager.getInstance(this).init(mImConnectCallback);

        // Started last, after the shared state above is set up.
        startService(new Intent(this, WeShowService.class));
    }
}
