/*
 * Receives WeChat SDK callbacks for both share and login requests, records the outcome with Umeng
 * analytics, shows a toast and closes itself. onCreate and onNewIntent pass the launching intent
 * to IWXAPI.handleIntent, which delivers the response to onResp. The response's transaction string
 * decides whether it is handled as a share or a login. A successful login hands the auth code to
 * MineDataManager.toWXLogin, whose callback posts a message to mHandler, so the toast, analytics
 * and broadcast run on the handler's thread. Every completed path sends a broadcast so other
 * screens can close their login UI.
 */
package com.solrorel.live.yese.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.VshowApp;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.mine.listener.LoginListenerManager;
import com.solrorel.live.yese.player.data.PlayerDataManager;
import com.solrorel.live.yese.player.data.RoomInfo;
import com.solrorel.live.yese.player.data.ShowerInfoData;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final int MSG_LOGINSUCESS = 0;
    private static final int MSG_LOGINFAILED = 1;
    private IWXAPI api;
    private String mOpenid = null;
    private String mAccessToken = null;
    private String mNickname = "";
    private String mAvatar_url = "";
    private BaseResp resp = null;
    /**
     * Created during construction, so the no-argument Handler binds to the main thread's looper.
     * Routing the login result through it keeps Toast, finish and sendBroadcast on the UI thread,
     * whatever thread the callback runs on.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOGINSUCESS:
                    Toast.makeText(WXEntryActivity.this, getString(R.string.Login_success), Toast.LENGTH_LONG).show();
                    UmengTabLogin("WX", "success", "MSG_LOGINSUCESS");
                    // mMineDataManager is non-null here because these messages are only posted
                    // from the login ERR_OK path, which assigns it before calling toWXLogin.
                    MobclickAgent.onProfileSignIn("WX", String.valueOf(mMineDataManager.getMineData().getMineId()));
                    // finish only schedules the activity to close, so the broadcast below is still
                    // sent from this context.
                    finish();
                    Intent intent = new Intent();
                    // Outcomes of the server-side login broadcast CLOSELOGINACTIVITY, while
                    // cancellations and SDK errors in onResp broadcast CLOSELOGINDOALOG instead.
                    intent.setAction(CLOSELOGINACTIVITY);
                    sendBroadcast(intent);
                    break;
                case MSG_LOGINFAILED:
                    Toast.makeText(WXEntryActivity.this, getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                    UmengTabLogin("WX", "failed", "MSG_LOGINFAILED");
                    finish();
                    Intent intent1 = new Intent();
                    intent1.setAction(CLOSELOGINACTIVITY);
                    sendBroadcast(intent1);
                    break;
            }
        }

    };
    private MineDataManager mMineDataManager;
    private LoginListenerManager mLoginListenerManager;
    /**
     * Broadcast action strings; receivers elsewhere must register for these exact values to react
     * when this activity finishes.
     */
    public static final String CLOSELOGINACTIVITY = "close";
    public static final String CLOSELOGINDOALOG = "closedialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api is built on the application context rather than this short-lived activity.
        // handleIntent parses the WeChat extras and dispatches them to onReq or onResp on this
        // object.
        api = WXAPIFactory.createWXAPI(getApplicationContext(), VshowApp.WX_APP_ID, false);
        api.handleIntent(getIntent(), this);
        mLoginListenerManager = LoginListenerManager.getInstance(this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Records a live_share event with the current room's streamer vsId as "artist", plus the
     * user's id, type and status. If there is no current room or it has no shower info, artist
     * stays an empty string; a vsId of 1024 gives artist "1024".
     */
    private void UmengShareAction(String type, String status) {
        Map<String, String> map = new HashMap<String, String>();
        RoomInfo vshow = PlayerDataManager.getInstance(getApplicationContext())
                .getCurrRoomInfo();
        String artiststr = "";
        if (vshow != null) {
            ShowerInfoData show_info = vshow.getShowerInfoData();
            if (show_info != null) {
                int vsId = show_info.getVsId();
                artiststr = String.valueOf(vsId);

            }

        }
        map.put("artist",
                artiststr);
        map.put("uid",
                String.valueOf(MineDataManager
                        .getInstance(getApplicationContext())
                        .getMineData().getMineId()));
        map.put("type", type);
        map.put("status", status);
        MobclickAgent.onEvent(getApplicationContext(),
                "live_share", map);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Holds the localized text for the toast; it stays empty on a share cancel, which shows no
        // toast.
        String result = "";

        Log.d("wxlogin", "\u767b\u5f55\u56de\u6389\u88ab\u6267\u884c");
        // Routing is by substring of the request's transaction. "share" is tested first, so a
        // transaction containing both words is handled as a share, and one containing neither
        // leaves the activity open with nothing done.
        if (resp.transaction.contains("share")) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    UmengShareAction("WX", "true");
                    result = getString(R.string.share_sueecss);
                    Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    UmengShareAction("WX", "cancel");
                    finish();
                    break;
                // Java matches case labels by value, so ERR_AUTH_DENIED below still reaches its
                // own case even though it comes after default; default takes every other error
                // code.
                default:
                    UmengShareAction("WX", "false");
                    result = getString(R.string.share_back);
                    Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                    finish();
                    break;

                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    UmengShareAction("WX", "false");
                    result = getString(R.string.share_denied);
                    Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        } else if (resp.transaction.contains("login")) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // Clears the global WeChat-login exception flag before the server login
                    // starts.
                    VshowApp.EXCEPTION_WXLOGIN_FLAG = 0;
                    // The auth code exists only on SendAuth.Resp, so login transactions are
                    // expected to come from SendAuth requests. The activity stays open until the
                    // callback posts to mHandler.
                    String code = ((SendAuth.Resp) resp).code;
                    mMineDataManager = MineDataManager.getInstance(getApplicationContext());
                    mMineDataManager.toWXLogin(code, new MineDataManager.LoginCallBack() {

                        @Override
                        public void getLoginResult(Boolean sucess) {
                            if (sucess) {
                                Message msg = new Message();
                                msg.what = MSG_LOGINSUCESS;
                                mHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = MSG_LOGINFAILED;
                                mHandler.sendMessage(msg);
                            }

                        }

                    });
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = getString(R.string.login_cancel);
                    Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                    // The msg field is "WX" joined to the localized toast text, so its contents
                    // depend on the device language.
                    UmengTabLogin("WX", "failed", "WX" + result);
                    Intent intent = new Intent();
                    intent.setAction(CLOSELOGINDOALOG);
                    sendBroadcast(intent);
                    finish();
                    break;
                default:
                    result = getString(R.string.login_error);
                    Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                    UmengTabLogin("WX", "failed", "WX" + result);
                    Intent intent1 = new Intent();
                    intent1.setAction(CLOSELOGINDOALOG);
                    sendBroadcast(intent1);
                    finish();
                    break;

                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = getString(R.string.login_denied);
                    Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                    UmengTabLogin("WX", "failed", "WX" + result);
                    Intent intent2 = new Intent();
                    intent2.setAction(CLOSELOGINDOALOG);
                    sendBroadcast(intent2);
                    finish();
                    break;
            }

        }
    }

    /**
     * Records a usr_login event with the current user id, login type, status and a message. It is
     * called on success, failure, cancel and denial alike, so uid is whatever MineDataManager
     * holds at that moment.
     */
    private void UmengTabLogin(String type, String status, String msg) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("uid",
                String.valueOf(MineDataManager
                        .getInstance(getApplicationContext())
                        .getMineData().getMineId()));
        map.put("type", type); // Login Type
        map.put("status", status); // result status

        map.put("msg", msg);

        MobclickAgent.onEvent(getApplicationContext(), "usr_login", map);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent. handleIntent then delivers its
        // response to onResp just as onCreate does when WeChat returns to an existing instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("WXEntryActivity", "onpause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("WXEntryActivity", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("WXEntryActivity", "onDestroy");
    }
}
