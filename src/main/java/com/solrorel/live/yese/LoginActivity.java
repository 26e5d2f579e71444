/*
 * Runs the login screen, which offers QQ and WeChat sign-in. A QQ tap disables both buttons, shows
 * a progress dialog and starts the Tencent login. The result returns through onActivityResult to
 * mListener, which hands the response to MineDataManager; its callback then posts a success or
 * failure message to mHandler, which shows a toast, records analytics and finishes the activity. A
 * WeChat tap sends an auth request and sets CILCK_WXLOGIN_FLAG, and the screen learns of a WeChat
 * failure only through onResume or a closedialog broadcast.
 */
package com.solrorel.live.yese;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.mine.data.MineDataManager;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Only doComplete is overridden here; error and cancel handling come from BaseUiListener. The
     * callback's true or false becomes message 0 or 1, matching MSG_LOGINSUCESS and
     * MSG_LOGINFAILED, so the UI work runs in mHandler rather than inside the callback.
     */
    private IUiListener mListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            mMineDataManager.toQQLogin(values, new MineDataManager.LoginCallBack() {
                @Override
                public void getLoginResult(Boolean sucess) {
                    if (sucess) {
                        Message msg = new Message();
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                }
            });
        }
    };
    /**
     * QQ 参数
     */
    private ProgressDialog mDialog;
    private Tencent mTencent;
    private MineDataManager mMineDataManager;
    private static final int MSG_LOGINSUCESS = 0;
    private static final int MSG_LOGINFAILED = 1;
    private static final int MSG_TIMEOUT = 2;
    /**
     * The Handler is created with no Looper argument while the activity is built, so it is bound
     * to that thread's looper and handles messages there. Success and failure both dismiss the
     * dialog and finish the activity, while MSG_TIMEOUT only dismisses the dialog and keeps the
     * screen open.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_LOGINSUCESS:
                    Toast.makeText(LoginActivity.this, getString(R.string.Login_success), Toast.LENGTH_SHORT).show();

                    // Signs the analytics profile in under the QQ provider, using the id that
                    // MineDataManager now holds.
                    MobclickAgent.onProfileSignIn("QQ",String.valueOf(mMineDataManager.getMineData().getMineId()));
                    UmengTabLogin("QQ", "success", "MSG_SUCCESS");

                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    finish();
                    break;
                case MSG_LOGINFAILED:
                    Toast.makeText(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();

                    UmengTabLogin("QQ", "failed", "MSG_LOGINFAILED");

                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    finish();
                    break;
                case MSG_TIMEOUT:
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * 微信登录 参数
     */
    private static IWXAPI WXapi;
    private LinearLayout mFinishView;
    private View mView;
    private ViewGroup mQQLoginBtn;
    private ViewGroup mWeixinLoginBtn;
    /**
     * Checks that WeChat is installed and supports the API before starting. Either failure only
     * shows a toast and logs the event, without showing the dialog.
     */
    private View.OnClickListener mWeixinLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WXapi = WXAPIFactory.createWXAPI(getApplicationContext(), VshowApp.WX_APP_ID, true);

            if (!WXapi.isWXAppInstalled()) {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_install_wx), Toast.LENGTH_SHORT).show();
                UmengTabLogin("WX", "failed", getString(R.string.toast_install_wx));

            } else if (!WXapi.isWXAppSupportAPI()) {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_update_wx), Toast.LENGTH_SHORT).show();
                UmengTabLogin("WX", "failed", getString(R.string.toast_update_wx));

            } else {
                mDialog = new ProgressDialog(LoginActivity.this);
                mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mDialog.setCancelable(false);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setTitle(R.string.login_title);
                mDialog.setMessage(getString(R.string.login_message));

                if (mDialog != null && !isFinishing() && !mDialog.isShowing()) {
                    mDialog.show();
                }

                // The transaction id is the prefix login plus the current time in milliseconds, so
                // each request gets a different id.
                WXapi.registerApp(VshowApp.WX_APP_ID);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                req.transaction = buildTransacation("login");
                LoginActivity.WXapi.sendReq(req);
                // Set after the request is sent, so onResume can tell that a WeChat attempt is
                // pending when the user returns.
                CILCK_WXLOGIN_FLAG = 1;// 标记已点击微信登陆

            }
        }
    };

    private BroadcastReceiver mCloseLoginActivityReceiver;
    private LinearLayout mAddLoginView;
    public static int CILCK_WXLOGIN_FLAG = 0;// 0标识未点击微信登陆，1标识点击了微信登陆

    /**
     * Logs one usr_login event whose attributes are the current user id, the login type, a status
     * and a message. The id is read from MineDataManager on each call.
     */
    private void UmengTabLogin(String Type, String status, String msg) {
        HashMap<String, String> DropNum = new HashMap<String, String>();
        DropNum.put("uid", String.valueOf(MineDataManager.getInstance(getApplicationContext()).getMineData().getMineId()));
        DropNum.put("type", Type);
        DropNum.put("status", status);
        DropNum.put("msg", msg);

        MobclickAgent.onEvent(getApplicationContext(), "usr_login", DropNum);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = LayoutInflater.from(this).inflate(R.layout.activity_login, null);
        setContentView(mView);

        // initView must run first, because initEvent attaches listeners to the views it finds;
        // reordering the two would leave the button fields null.
        initView();
        initEvent();
        initReceiver();

        // These fields are assigned after the listeners are attached, but they are read only when
        // a button is tapped or a login callback arrives.
        mMineDataManager = MineDataManager.getInstance(getApplicationContext());
        mTencent = Tencent.createInstance(VshowApp.mQQAppid, getApplicationContext());


    }



    /**
     * The receiver is registered here and unregistered in onDestroy. The two calls must stay
     * paired, because unregistering a receiver that was never registered throws.
     */
    private void initReceiver() {
        mCloseLoginActivityReceiver = new CloseLoginActivityReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("close");
        intentFilter.addAction("closedialog");
        registerReceiver(mCloseLoginActivityReceiver, intentFilter);
    }

    private void initEvent() {
        mWeixinLoginBtn.setOnClickListener(mWeixinLoginListener);
        mQQLoginBtn.setOnClickListener(mQQLoginListener);

        mFinishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The empty listener makes the login panel clickable, so taps on it are consumed there
        // instead of passing on.
        mAddLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void initView() {
        mFinishView = (LinearLayout) findViewById(R.id.finish_login_view);
        // The panel plays the entry animation once, as the screen is built.
        Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.photo_dialog_in_anim);
        mAddLoginView = (LinearLayout) findViewById(R.id.login_view_add);
        mAddLoginView.startAnimation(animation2);
        mWeixinLoginBtn = (ViewGroup) findViewById(R.id.login_weixin_btn);
        mQQLoginBtn = (ViewGroup) findViewById(R.id.login_qq_btn);
    }


    /**
     * Both buttons are disabled so a second tap cannot start a parallel login. They are re-enabled
     * by onActivityResult on cancel and by BaseUiListener's error and cancel paths.
     */
    private View.OnClickListener mQQLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //点击禁用QQ，微信登陆按钮
            mQQLoginBtn.setClickable(false);
            mWeixinLoginBtn.setClickable(false);

            mDialog = new ProgressDialog(LoginActivity.this);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setMessage(getString(R.string.login_message));

            if (!isFinishing()) {
                mDialog.show();
            }
            // The result is handled in onActivityResult, where request code 11101 is passed to
            // Tencent.onActivityResultData together with mListener.
            mTencent.login(LoginActivity.this, "all", mListener);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("LoginActivity");
        MobclickAgent.onResume(this);

        ActivitySwitcher.entryStartActivityOrNot(this);

        // 点击了微信登陆且微信登陆出现异常时，关闭进度框
        if ((CILCK_WXLOGIN_FLAG == 1) && (VshowApp.EXCEPTION_WXLOGIN_FLAG == 1)) {
            // Both flags at 1 mean a WeChat login was started and VshowApp marked it as failed.
            // The timeout message closes the dialog, and clearing the click flag makes this run
            // only once per attempt.
            mHandler.sendEmptyMessage(MSG_TIMEOUT);
            CILCK_WXLOGIN_FLAG = 0;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog before the window goes away keeps a showing dialog from outliving
        // the activity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        unregisterReceiver(mCloseLoginActivityReceiver);

    }

    private String buildTransacation(final String type) {
        // For example, the type login gives login followed by the millisecond count, and a null
        // type gives the count alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //点击取消恢复QQ，微信登陆按钮状态
        if (requestCode == 11101 && resultCode == Activity.RESULT_CANCELED) {
            // A cancel dismisses the dialog and re-enables both buttons, so the user can choose a
            // login method again.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mQQLoginBtn.setClickable(true);
            mWeixinLoginBtn.setClickable(true);
        }

        if (requestCode == 11101) {
            // Only an OK result is forwarded to the Tencent SDK with mListener.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && mListener != null) {
                    Tencent.onActivityResultData(requestCode, resultCode, data,
                            mListener);
                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginActivity");
        MobclickAgent.onPause(this);

    }

    // 内部广播接收者
    class CloseLoginActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("close".equals(action)) {
                // This receiver belongs to this activity, which "close" finishes.
                finish();

            } else if ("closedialog".equals(action)) {
                // Clearing the VshowApp flag stops onResume from treating the earlier WeChat
                // failure as still pending.
                VshowApp.EXCEPTION_WXLOGIN_FLAG = 0;
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        }
    }

    private class BaseUiListener implements IUiListener {

        /**
         * Casts the SDK response to JSONObject and delegates to doComplete, which is empty here
         * and is overridden by mListener.
         */
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
        }

        /**
         * mDialog is created by the QQ tap before mListener is handed to the SDK, so it is set by
         * the time this runs.
         */
        public void onError(UiError e) {
            UmengTabLogin("QQ", "QQServerError", e.errorMessage);
            mDialog.dismiss();
            mQQLoginBtn.setClickable(true);
            mWeixinLoginBtn.setClickable(true);
        }

        /**
         * A cancel logs its own event and restores the same state as an error does.
         */
        public void onCancel() {
            UmengTabLogin("QQ", "cancel", "MSG_CANCEL");
            mDialog.dismiss();
            mQQLoginBtn.setClickable(true);
            mWeixinLoginBtn.setClickable(true);
        }
    }


}
