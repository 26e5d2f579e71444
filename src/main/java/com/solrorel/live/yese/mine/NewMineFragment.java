/*
 * Runs the "mine" tab as a web page in a JsBridge BridgeWebView, with native handlers the page
 * calls by name. After onCreateView caches the views, onViewCreated registers this tab with three
 * app-level listener managers, then either loads the user page or opens the login screen. The
 * bridge handlers registered in initWebViewEvent open native screens, copy the user id, or report
 * that the page has loaded user info, which hides the spinner. Listener callbacks and the
 * name-authentication result only post Messages, so all resulting work runs in mHandler. The
 * loading spinner and the failure panel are always switched as a pair, and the failure panel's
 * retry button reruns initWebView.
 */
package com.solrorel.live.yese.mine;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.VshowApp;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.DialogUtils;
import com.solrorel.live.yese.common.ToastUtil;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.common.fragmentView.FragmentViewWrapper;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.mine.listener.BalanceListener;
import com.solrorel.live.yese.mine.listener.BalanceListenerManager;
import com.solrorel.live.yese.mine.listener.LoginListener;
import com.solrorel.live.yese.mine.listener.LoginListenerManager;
import com.solrorel.live.yese.mine.listener.RefreshMineDataListener;
import com.solrorel.live.yese.mine.listener.RefreshMineDataListenerManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMineFragment extends FragmentViewWrapper {
    /**
     * Handler names the page's JavaScript calls by. The bridge matches on the exact string, so
     * renaming one here without changing the page means the page's call silently does nothing.
     */
    private String COPY = "CopyNativeFunc";
    private String MINE_FOLLOW = "MineFollowNativeFunc";
    private String MINE_FANS = "MineFansNativeFunc";
    private String USER_PAY = "PayNativeFunc";
    private String FANS_OFFER = "FansOfferNativeFunc";
    private String HELP = "HelpNativeFunc";
    private String CONTACT = "ContactNativeFunc";
    private String ADVICE = "AdviceNativeFunc";
    private String SETTING = "SettingNativeFunc";
    private String WITHDRAW = "WithdrawNativeFunc";
    private String MY_LIVE = "MineLiveNativeFunc";
    private String GET_USER_INFO = "IsGetUserInfoNativeFunc";
    private String MINE_SHOP = "MineShopNativeFunc";

    /**
     * Page-side handler that refreshData calls to make the page reload its user data. It is sent
     * empty data and a null callback, so no reply is ever read.
     */
    private String SEND_JS = "updateUserInfo";

    /**
     * Assigned from MineDataManager every time initWebView runs. The bridge handlers and the badge
     * and recharge listeners read the user id and login state from it, so they rely on initWebView
     * having run first.
     */
    private MineData mMineData;
    private Context mContext;
    private LayoutInflater mInflater;
    private ImageView mLoadingView;
    /**
     * Re-read from mLoadingView on every show and hide, which means the loading image's drawable
     * must be an AnimationDrawable or the cast throws.
     */
    private AnimationDrawable mLoadingAnimDrawable;
    private BridgeWebView mMinePageWebView;
    private TextView mTabTitle;

    private FrameLayout mLoadingFailedView;
    private ImageView imageViewData;
    private ImageView imageViewMsg;

    /**
     * The left dialog button keeps DialogOnClickListener's own behaviour. The right one runs that
     * behaviour first and then starts the authentication check that leads into live streaming.
     */
    private DialogUtils.DialogOnClickListener mLeftOnClickListener = new DialogUtils.DialogOnClickListener();
    private DialogUtils.DialogOnClickListener mRightOnClickListener = new DialogUtils.DialogOnClickListener(){
        @Override
        public void onClick(View v) {
            super.onClick(v);
            checkIsAuthentiation();
        }
    };

    /**
     * What codes shared by every Message sent to mHandler. NAME_AUTHENTIACTION is 1001 so it
     * cannot collide with the two refresh codes in the same switch.
     */
    private static final int MSG_REFRESH_LOGIN_STATUS = 1;
    private static final int MSG_REFRESH_MINEDATA = 2;
    private static final int NAME_AUTHENTIACTION = 1001;

    /**
     * Only posts a Message carrying the boxed flag, so the refresh itself runs in
     * mHandler.handleMessage and not on the caller's stack.
     */
    RefreshMineDataListener mRefreshMineDataListener = new RefreshMineDataListener() {
        @Override
        public void getRefresh(boolean isChanged) {
            Log.d("MineFragmet", "getRefresh");
            Message msg = new Message();
            msg.what = MSG_REFRESH_MINEDATA;
            msg.obj = isChanged;
            mHandler.sendMessage(msg);
        }
    };

    LoginListener mLoginListener = new LoginListener() {

        @Override
        public void loginStatusChanged(boolean isLoginNow) {
            Log.d("MineFragmet", "loginStatusChanged");
            Message msg = new Message();
            msg.what = MSG_REFRESH_LOGIN_STATUS;
            msg.obj = isLoginNow;
            mHandler.sendMessage(msg);
        }
    };

    private BalanceListener mBalanceListener = new BalanceListener() {

        @Override
        public void mineBalanceChanged(int balance) {
            // Posts an empty MSG_REFRESH_MINEDATA, so msg.obj arrives as null. This is why
            // handleMessage treats a null obj as false.
            Log.d("MineFragmet", "setUserBalanceCoin");
            Message msg = new Message();
            msg.what = MSG_REFRESH_MINEDATA;
            mHandler.sendEmptyMessage(MSG_REFRESH_MINEDATA);
        }
    };

    /**
     * Passes the tag "MineFragment" to the FragmentViewWrapper base.
     */
    public NewMineFragment(Context context, ViewGroup rootContianer) {
        super(context, rootContianer, "MineFragment");
    }

    /**
     * Inflates with attachToRoot false, so the wrapper decides where the view goes. It also caches
     * every view that later methods dereference, so it must run before onViewCreated, initWebView
     * or any show/hide method.
     */
    @Override
    public View onCreateView(Context context, LayoutInflater inflater, ViewGroup rootConainter) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_new_mine, rootConainter, false);
        mMinePageWebView = (BridgeWebView)rootView.findViewById(R.id.js_webview_mine_page);
        imageViewData = (ImageView)rootView.findViewById(R.id.imageView_data);
        imageViewMsg = (ImageView)rootView.findViewById(R.id.imageView_message);
        mTabTitle = (TextView)rootView.findViewById(R.id.textView_tab_name);
        mLoadingFailedView = (FrameLayout)rootView.findViewById(R.id.fl_load_failed);
        mLoadingView = (ImageView) rootView.findViewById(R.id.iv_loading_view);
        mTabTitle.setText(mContext.getResources().getText(R.string.title_tab_name_mine));
        return rootView;
    }

    /**
     * Registers all three listeners each time the view is created. The page is loaded only for a
     * logged-in user. Otherwise the login screen opens, and nothing in this class reloads the page
     * afterwards; that needs a later call to initWebView or refreshData.
     */
    @Override
    protected void onViewCreated() {
        LoginListenerManager.getInstance(mContext).addLoginListener(mLoginListener);
        BalanceListenerManager.getInstance(mContext).addBalanceListener(mBalanceListener);
        RefreshMineDataListenerManager.getInstance(mContext).addRefreshMineDataListener(mRefreshMineDataListener);
        imageViewData.setOnClickListener(mInfosBtnOnClickListener);
        imageViewMsg.setOnClickListener(mSysInfoBtnOnClickListener);
        if(MineDataManager.getInstance(mContext).getMineData().isLogin()){
            initWebView();
        }else {
            ActivitySwitcher.entryLoginActivity(mContext);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Public, and also rerun by the failure panel's retry button, so it rechecks login itself. The
     * order is: spinner on, failure panel off, handlers registered, then either load or fall back
     * to the failure panel. Registering the handlers before loadUrl means they exist before the
     * page can call them.
     */
    public void initWebView(){
        mMineData = MineDataManager.getInstance(mContext).getMineData();
        showLoadingPage();
        hideLoadingFailedPage();
        initWebViewEvent();
        if(!mMineData.isLogin()){
            ActivitySwitcher.entryLoginActivity(mContext);
        }else{
            if(Utils.isNetworkConnected(mContext)) {
                // The vsId query value is the mine id turned into text, for example 12345 gives
                // "vsId=12345". Whatever Utils.addPrams returns is then appended unchanged.
                String url = String.format("http://www.streamsite.example/my/user.html?vsId=%s",
                        String.valueOf(mMineData.getMineId()));
                mMinePageWebView.loadUrl(url + Utils.addPrams(mContext));
            }else{
                // When offline nothing is loaded. The spinner stops and the failure panel offers a
                // retry that reruns this method.
                hideLoadingPage();
                showLoadFailedPage();
            }
        }
    }

    private void initWebViewEvent(){
        // Subclasses BridgeWebViewClient and calls super so the bridge's own page handling is
        // kept; only the error path is added. This onReceivedError overload is called for failures
        // of any resource the page requests, so one failed request also swaps the spinner for the
        // failure panel.
        mMinePageWebView.setWebViewClient(new BridgeWebViewClient(mMinePageWebView){
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                hideLoadingPage();
                showLoadFailedPage();
            }
        });
        // JavaScript must be enabled, or the bridge script and every registered handler never run.
        mMinePageWebView.getSettings().setJavaScriptEnabled(true);
        mMinePageWebView.getSettings().setDisplayZoomControls(false);
        // Ignores the page's data and puts the current mine id on the clipboard as text, then
        // confirms with a short toast. The CallBackFunction is never invoked here or in any other
        // handler, so the page gets no reply.
        mMinePageWebView.registerHandler(COPY, new BridgeHandler(){

            @Override
            public void handler(String data, CallBackFunction function) {
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(String.valueOf(mMineData.getMineId()));
                Toast.makeText(mContext, mContext.getResources().getText(R.string.copy_success), Toast.LENGTH_SHORT).show();
            }

        });

        mMinePageWebView.registerHandler(MINE_FOLLOW, new BridgeHandler(){

            @Override
            public void handler(String data, CallBackFunction function) {
                ActivitySwitcher.entryMyFollowActivity(mContext);
            }

        });

        // Expects data such as {"roomId":"abc"}. Malformed JSON or a missing roomId key throws
        // JSONException, which is only printed, so no screen opens.
        mMinePageWebView.registerHandler(MINE_FANS, new BridgeHandler(){

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String roomId = jsonObject.getString("roomId");
                    ActivitySwitcher.entryMyFansActivity(mContext,roomId);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

        });

        // Opens the recharge screen, the same target as mRechangeBtnOnClickListener but without
        // its login check or analytics event.
        mMinePageWebView.registerHandler(USER_PAY, new BridgeHandler(){

            @Override
            public void handler(String data, CallBackFunction function) {
                ActivitySwitcher.entryRechargeActivity(mContext);
            }

        });

        // Uses the same roomId contract as MINE_FANS. Bad data is printed and ignored.
        mMinePageWebView.registerHandler(FANS_OFFER, new BridgeHandler(){

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String roomId = jsonObject.getString("roomId");
                    ActivitySwitcher.entryFansContributionActivity(mContext,roomId);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

        });

        // Opens the same screen, with page index 3 and the help-center title, as
        // mMineHelpCenterListener, and records the same analytics event.
        mMinePageWebView.registerHandler(HELP, new BridgeHandler(){

            @Override
            public void handler(String data, CallBackFunction function) {
                String title = mContext.getResources().getString(R.string.mine_help_center);
                ActivitySwitcher.entryMineActivity(mContext, title, 3);
                UmengTabEntryMineHelpCenter();
            }

        });
        mMinePageWebView.registerHandler(CONTACT, new BridgeHandler(){

            @Override
            public void handler(String data, CallBackFunction function) {
                ActivitySwitcher.entryFeedbackActivity(mContext);
                UmengTabEntryMineCallFeedback();
            }

        });
        // Passes the mine id as is; there is no page data and no analytics event.
        mMinePageWebView.registerHandler(ADVICE, new BridgeHandler(){

            @Override
            public void handler(String data, CallBackFunction function) {
                ActivitySwitcher.entryAdviceActivity(mContext, mMineData.getMineId());
            }

        });

        // Matches mMineSettingsListener: page index 4, the settings title, and the settings
        // analytics event.
        mMinePageWebView.registerHandler(SETTING, new BridgeHandler(){

            @Override
            public void handler(String data, CallBackFunction function) {
                String title = mContext.getResources().getString(R.string.mine_settings);
                ActivitySwitcher.entryMineActivity(mContext, title, 4);
                UmengTabEntryMineSettings();
            }

        });
        // The url key is optional. The has() check turns a missing key into "" instead of an
        // exception. A non-empty url opens a web view titled my_live. An empty or missing url, for
        // example {"url":""}, shows the dialog whose right button leads to checkIsAuthentiation.
        // Only malformed JSON reaches the catch.
        mMinePageWebView.registerHandler(MY_LIVE, new BridgeHandler(){

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String url = "";
                    if(jsonObject.has("url")){
                        url = jsonObject.getString("url");
                    }
                    if(!TextUtils.isEmpty(url)){
                        ActivitySwitcher.entryWebViewActivity(mContext,
                                url,mContext.getResources().getString(R.string.my_live));
                    }else {
                        DialogUtils.showIosDialog(mContext,R.mipmap.my_live_image,mContext.getResources().getString(R.string.my_live_title), mContext.getResources().getString(R.string.my_live_content),
                                mContext.getResources().getString(R.string.my_live_left_content), mContext.getResources().getString(R.string.my_live_right_content),
                                mLeftOnClickListener, mRightOnClickListener);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

        });

        // Unlike MY_LIVE, url is required here. getString throws when it is missing, and the
        // handler then does nothing beyond printing the exception.
        mMinePageWebView.registerHandler(WITHDRAW, new BridgeHandler(){

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.getString("url");
                    ActivitySwitcher.entryWebViewActivity(mContext,
                            url,mContext.getString(R.string.with_draw));
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

        });
        // Same required-url contract as WITHDRAW, with the my_shop title.
        mMinePageWebView.registerHandler(MINE_SHOP, new BridgeHandler(){

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.getString("url");
                    ActivitySwitcher.entryWebViewActivity(mContext,
                            url,mContext.getString(R.string.my_shop));
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

        });
        // This is the page's signal that it has shown the user info. It is the only success path
        // that stops the spinner, so a page that never calls it leaves the spinner running until a
        // load error occurs.
        mMinePageWebView.registerHandler(GET_USER_INFO, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                hideLoadingPage();
            }
        });
    }

    /**
     * Sets the retry listener again on every call. That listener calls initWebView, which hides
     * this panel again. Only the title text is set here; the description view keeps whatever its
     * layout provides.
     */
    private void showLoadFailedPage() {
        if(mLoadingFailedView.getVisibility() != View.VISIBLE){
            mLoadingFailedView.setVisibility(View.VISIBLE);
        }
        ImageView mImageView = mLoadingFailedView.findViewById(R.id.refresh_image_view);
        TextView mRefreshTitleTv = mLoadingFailedView.findViewById(R.id.refresh_title_tv);
        TextView mRefreshDesTv = mLoadingFailedView.findViewById(R.id.refresh_failed_des_tv);
        Button mRefreshBtn = mLoadingFailedView.findViewById(R.id.refresh_btn);
        mRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initWebView();
            }
        });
        mImageView.setImageResource(R.mipmap.loading_failed);
        mImageView.setVisibility(View.VISIBLE);
        mRefreshTitleTv.setVisibility(View.VISIBLE);
        mRefreshDesTv.setVisibility(View.VISIBLE);
        mRefreshBtn.setVisibility(View.VISIBLE);
        mRefreshTitleTv.setText(R.string.refresh_data_got_failed_title);

    }

    private void hideLoadingFailedPage() {
        mLoadingFailedView.setVisibility(View.GONE);
    }

    /**
     * The isRunning check stops a second call from restarting the animation. setOneShot(false)
     * makes it loop until hideLoadingPage stops it.
     */
    private void showLoadingPage() {
        if(mLoadingView.getVisibility() != View.VISIBLE){
            mLoadingView.setVisibility(View.VISIBLE);
        }
        mLoadingAnimDrawable = (AnimationDrawable)mLoadingView.getDrawable();
        if(!mLoadingAnimDrawable.isRunning()){
            mLoadingAnimDrawable.setOneShot(false);
            mLoadingAnimDrawable.start();
        }
    }

    /**
     * Hides the spinner and stops its animation. Both checks make repeated calls harmless.
     */
    private void hideLoadingPage() {
        if(mLoadingView.getVisibility() != View.GONE){
            mLoadingView.setVisibility(View.GONE);
        }
        mLoadingAnimDrawable = (AnimationDrawable)mLoadingView.getDrawable();
        if(mLoadingAnimDrawable.isRunning()) {
            mLoadingAnimDrawable.stop();
        }
    }
    /**
     * When online, asks the page to update itself and shows the spinner until the page calls
     * GET_USER_INFO again. When offline, it shows the failure panel, whose retry performs a full
     * initWebView reload instead of this lighter refresh.
     */
    public void refreshData(){
        if(Utils.isNetworkConnected(mContext)){
            mMinePageWebView.callHandler(SEND_JS,"",null);
            showLoadingPage();
            hideLoadingFailedPage();
        }else {
            hideLoadingPage();
            showLoadFailedPage();
        }
    }

    /**
     * Created with the no-argument constructor while the fragment object is constructed, so it is
     * bound to that thread's Looper. Every listener and the authentication callback reach the UI
     * through it.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_REFRESH_LOGIN_STATUS:
                    boolean islogin = (Boolean) msg.obj;
                    Log.d("datastr","MSG_REFRESH_LOGIN_STATUS");
                    setUserInfos();
                    break;

                case MSG_REFRESH_MINEDATA:
                    // The null check is needed because mBalanceListener sends this code as an
                    // empty message.
                    boolean isBalancechanged = msg.obj == null ? false : (Boolean) msg.obj;
                    Log.d("datastr","MSG_REFRESH_MINEDATA");
                    setUserInfos();
                    break;
                case NAME_AUTHENTIACTION:
                    // msg.obj carries the real-name authentication status returned by the server
                    final int type = (Integer) msg.obj;
                    // The status decides what happens. 0 first shows the authentication dialog,
                    // whose confirm button opens the verify page with status 0. 1, and any code
                    // not listed, opens the verify page at once with that status, so 3 gives
                    // "status=3". 2 goes straight to live streaming. 404 only shows the
                    // connect_net toast.
                    switch (type) {
                        case 0:
                            // type is final so this callback can capture it. The URL is built only
                            // when the user confirms, and it reads the mine id fresh from
                            // MineDataManager at that moment.
                            showNameAuthenticationDIalog(new AuthClick() {
                                @Override
                                public void onclick() {
                                    ActivitySwitcher.entryAuthCheckActivity(mContext, String.format("http://service.streamportal.example/avcp-h5/auth/verify.html?vsId=%s&status=%s",
                                            "" + MineDataManager.getInstance(mContext).getMineData().getMineId(), "" + type), mContext.getResources().getString(R.string.name_auth));
                                }
                            });

                            break;
                        case 1:
                            ActivitySwitcher.entryAuthCheckActivity(mContext, String.format("http://service.streamportal.example/avcp-h5/auth/verify.html?vsId=%s&status=%s",
                                    "" + MineDataManager.getInstance(mContext).getMineData().getMineId(), "" + type), mContext.getResources().getString(R.string.name_auth));

                            break;
                        case 2:
                            ActivitySwitcher.entryLiveActivity(mContext);
                            break;
                        case 404:
                            ToastUtil.show(mContext.getResources().getString(R.string.connect_net));
                            break;
                        default:
                            ActivitySwitcher.entryAuthCheckActivity(mContext, String.format("http://service.streamportal.example/avcp-h5/auth/verify.html?vsId=%s&status=%s",
                                    "" + MineDataManager.getInstance(mContext).getMineData().getMineId(), "" + type), mContext.getResources().getString(R.string.name_auth));

                            break;
                    }
                    break;
                default:break;
            }
        };
    };

    /**
     * Reads the login state from MineDataManager at click time rather than from mMineData, so it
     * works even if initWebView never ran. Opens page index 0.
     */
    private View.OnClickListener mInfosBtnOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if(MineDataManager.getInstance(mContext).getMineData().isLogin()){
                String title = mContext.getResources().getString(R.string.mine_info_btn);
                ActivitySwitcher.entryMineActivity(mContext, title, 0);
                UmengTabEntryMyData();
            }else{
                popLoginActivity();
            }
        }
    };

    /**
     * Reads mMineData, so it depends on initWebView having assigned it. Opens page index 1 and
     * records the badge event.
     */
    private View.OnClickListener mBadgeBtnOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if(mMineData.isLogin()){
                String title = mContext.getResources().getString(R.string.mine_badge_btn);
                ActivitySwitcher.entryMineActivity(mContext, title, 1);
                UmengTabEntryMyBadge();
            }else{
                popLoginActivity();
            }
        }
    };

    /**
     * Also reads mMineData. On success it opens recharge and records the recharge event.
     */
    private View.OnClickListener mRechangeBtnOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if(mMineData.isLogin()){
                ActivitySwitcher.entryRechargeActivity(mContext);
                UmengTabEntryRechange();
            }else{
                popLoginActivity();
            }
        }
    };

    /**
     * Checks login through MineDataManager like the info button, then opens page index 2.
     */
    private View.OnClickListener mSysInfoBtnOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if(MineDataManager.getInstance(mContext).getMineData().isLogin()){
                String title = mContext.getResources().getString(R.string.mine_system_info_btn);
                ActivitySwitcher.entryMineActivity(mContext, title, 2);
                UmengTabEntrySysInfo();
            }else{
                popLoginActivity();
            }
        }
    };

    /**
     * No login check; it always opens feedback and records the event.
     */
    private View.OnClickListener mMineCallFeedbackListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            ActivitySwitcher.entryFeedbackActivity(mContext);
            UmengTabEntryMineCallFeedback();
        }
    };

    private View.OnClickListener mMineHelpCenterListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            String title = mContext.getResources().getString(R.string.mine_help_center);
            ActivitySwitcher.entryMineActivity(mContext, title, 3);
            UmengTabEntryMineHelpCenter();
        }
    };

    private View.OnClickListener mMineSettingsListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            String title = mContext.getResources().getString(R.string.mine_settings);
            ActivitySwitcher.entryMineActivity(mContext, title, 4);
            UmengTabEntryMineSettings();
        }
    };

    private void setUserInfos() {
    }

    /**
     * Single place that routes a logged-out click to the login screen.
     */
    private void popLoginActivity() {
        ActivitySwitcher.entryLoginActivity(mContext);
    }

    /**
     * All the analytics helpers send the "usr_func" event to MobclickAgent with the same two keys:
     * uid and a type label. The type is a string resource, so its value follows the device
     * language. They use the application context.
     */
    private void UmengTabEntryMyBadge() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(MineDataManager.getInstance(mContext.getApplicationContext()).getMineData().getMineId()));
        map.put("type", mContext.getResources().getString(R.string.mine_badge_btn));
        MobclickAgent.onEvent(mContext.getApplicationContext(), "usr_func", map);
    }

    private void UmengTabEntryRechange() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(MineDataManager.getInstance(mContext.getApplicationContext()).getMineData().getMineId()));
        map.put("type", mContext.getResources().getString(R.string.mine_recharge_btn));
        MobclickAgent.onEvent(mContext.getApplicationContext(), "usr_func", map);
    }

    private void UmengTabEntrySysInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(MineDataManager.getInstance(mContext.getApplicationContext()).getMineData().getMineId()));
        map.put("type", mContext.getResources().getString(R.string.mine_system_info_btn));
        MobclickAgent.onEvent(mContext.getApplicationContext(), "usr_func", map);
    }

    private void UmengTabEntryMineCallFeedback() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(MineDataManager.getInstance(mContext.getApplicationContext()).getMineData().getMineId()));
        map.put("type", mContext.getResources().getString(R.string.mine_call_center_and_feedback));
        MobclickAgent.onEvent(mContext.getApplicationContext(), "usr_func", map);
    }

    private void UmengTabEntryMineHelpCenter() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(MineDataManager.getInstance(mContext.getApplicationContext()).getMineData().getMineId()));
        map.put("type", mContext.getResources().getString(R.string.mine_help_center));
        MobclickAgent.onEvent(mContext.getApplicationContext(), "usr_func", map);
    }

    private void UmengTabEntryMyData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(MineDataManager.getInstance(mContext.getApplicationContext()).getMineData().getMineId()));
        map.put("type", mContext.getResources().getString(R.string.mine_info_btn));
        MobclickAgent.onEvent(mContext.getApplicationContext(), "usr_func", map);
    }

    private void UmengTabEntryMineSettings() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(MineDataManager.getInstance(mContext.getApplicationContext()).getMineData().getMineId()));
        map.put("type", mContext.getResources().getString(R.string.mine_settings));
        MobclickAgent.onEvent(mContext.getApplicationContext(), "usr_func", map);
    }

    /**
     * Callback that the authentication dialog's confirm button runs after dismissing the dialog.
     */
    public interface AuthClick{
        void onclick();
    }

    /**
     * Any ISNEEDAUTH value other than 1 skips the check and enters live streaming directly. The
     * status arrives through a callback, so it is forwarded as a Message to be handled in mHandler
     * whichever thread delivers it.
     */
    private void checkIsAuthentiation() {
        // When authentication is required, ask the server for the status and handle it on the main thread
        if (VshowApp.ISNEEDAUTH == 1) {
            MineDataManager.getInstance(mContext).getNameAuthentication(new MineDataManager.NameAuthentiactionCallBack() {
                @Override
                public void getNameAuthType(int type) {
                    Message msg = new Message();
                    msg.what = NAME_AUTHENTIACTION;
                    msg.obj = type;
                    mHandler.sendMessage(msg);

                }
            });
        } else {
            ActivitySwitcher.entryLiveActivity(mContext);
        }
    }

    /**
     * Both buttons dismiss the dialog only while it is showing. Cancel does nothing more. Confirm
     * then runs onClick, and a null onClick is allowed and simply skipped.
     */
    private void showNameAuthenticationDIalog(final AuthClick onClick) {

        LayoutInflater inflater = LayoutInflater.from(mContext);

        final Dialog dialog = new Dialog(mContext, R.style.IosAlertViewstyle);
        // Inflated with a null root, so the layout's own root parameters are dropped.
        // addContentView supplies match-parent width and wrap-content height instead.
        View layout = inflater.inflate(R.layout.ios_alert_view, null);
        dialog.addContentView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button cancelBtn = (Button) layout.findViewById(R.id.cancel_btn);
        cancelBtn.setText(mContext.getResources().getString(R.string.not_name_auth));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });

        Button confirmBtn = (Button) layout.findViewById(R.id.confirm_btn);
        confirmBtn.setText(mContext.getResources().getString(R.string.do_name_auth));

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
                if (onClick != null) {
                    onClick.onclick();
                }
            }
        });
        TextView message1 = (TextView) layout.findViewById(R.id.title);
        TextView message2 = (TextView) layout.findViewById(R.id.message);
        message1.setText(mContext.getResources().getString(R.string.name_auth_des1));
        message2.setText(mContext.getResources().getString(R.string.name_auth_des2));

        // The dialog is not kept in a field. Only its button listeners can dismiss it, through the
        // captured final reference.
        dialog.show();

    }

}
