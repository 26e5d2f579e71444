/*
 * Hosts an activity web page in a JS bridge web view and switches between a looping loading
 * animation, the page itself and a retry panel. onCreateView binds the views and keeps the
 * context, then onViewCreated runs initWebView, which sets up the web view, registers the bridge
 * handlers and loads the page only when the network is up. The page ends the loading animation by
 * calling the IsGetUserInfoNativeFunc handler. A load error shows the retry panel, whose button
 * runs initWebView again. refreshData asks the loaded page to update itself with the current user
 * id instead of reloading it.
 */
package com.solrorel.live.yese.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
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

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.common.fragmentView.FragmentViewWrapper;
import com.solrorel.live.yese.mine.data.MineDataManager;

/**
 * {@link ActivityFragment} shows the activity page in a JS bridge web view
 */
public class ActivityFragment extends FragmentViewWrapper {

    /**
     * Set only in onCreateView and used by every other method, so none of them may run before the
     * view is created.
     */
    private Context mContext;
    private BridgeWebView mActivityPageWebView;
    /**
     * Page-side handler that refreshData calls with the user id, or "0" when not logged in, as its
     * data.
     */
    private static final String PAGE_REFRESH = "updateUserInfo"; //h5:updateUserInfo
    /**
     * Called by the page once it has the user info; the native handler only hides the loading
     * animation.
     */
    private static final String PAGE_GOT_INFO = "IsGetUserInfoNativeFunc";
    private FrameLayout mLoadingFailedView;
    private static final String USER_PAY = "PayNativeFunc";
    /**
     * Read again from the ImageView on every show or hide, so that image must hold an
     * AnimationDrawable or the cast throws ClassCastException.
     */
    private AnimationDrawable mLoadingAnimDrawable;
    private ImageView mLoadingView;

    public ActivityFragment(Context context, ViewGroup parent) {
        super(context, parent, ActivityFragment.class.getSimpleName());
    }

    @Override
    public View onCreateView(Context context, LayoutInflater inflater, ViewGroup parent) {
        mContext = context;
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_activity, parent, false);
        mActivityPageWebView = (BridgeWebView) rootView.findViewById(R.id.js_webview_activity_page);
        mLoadingFailedView = (FrameLayout) rootView.findViewById(R.id.fl_load_failed);
        mLoadingView = (ImageView)rootView.findViewById(R.id.iv_loading_view);
        return rootView;
    }

    @Override
    protected void onViewCreated() {
        initWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Public because the retry button calls it again. Each call reapplies the settings, replaces
     * the client and handlers and restarts the animation. Loading is shown and failure hidden
     * before the network check, so the offline branch has to undo the loading state.
     */
    public void initWebView() {
        mActivityPageWebView.getSettings().setDomStorageEnabled(true);
        // 1024 * 1024 caps the app cache at 1 MiB, stored under the app's cache directory.
        mActivityPageWebView.getSettings().setAppCacheMaxSize(1024 * 1024);
        String appCachePath = mContext.getCacheDir().getAbsolutePath();
        mActivityPageWebView.getSettings().setAppCachePath(appCachePath);
        mActivityPageWebView.getSettings().setAllowFileAccess(true);
        mActivityPageWebView.getSettings().setAppCacheEnabled(true);

        showLoadingPage();
        hideLoadingFailedPage();
        initWebViewEvent();
        // When offline no load is attempted and the retry panel appears at once.
        if (Utils.isNetworkConnected(mContext)) {
            loadUrl();
        } else {
            hideLoadingPage();
            showLoadFailedPage();
        }
    }

    private void loadUrl() {
        // vsId defaults to "0" for a guest. A logged-in user with id 42 gets ...lucky?vsId=42, and
        // Utils.addPrams output is appended after it as is.
        String url = String.format("http://www.live-app.example/lucky?vsId=%s", "0");
        if (MineDataManager.getInstance(mContext).getMineData().isLogin())
            url = String.format("http://www.live-app.example/lucky?vsId=%s", String.valueOf(MineDataManager.getInstance(mContext).getMineData().getMineId()));
        mActivityPageWebView.loadUrl(url + Utils.addPrams(mContext));
    }

    /**
     * Sets up the load error callback and the JS bridge handlers.
     */
    private void initWebViewEvent() {

        // Calling super first keeps the bridge client's own handling before the loading view is
        // swapped for the retry panel on a reported error.
        mActivityPageWebView.setWebViewClient(new BridgeWebViewClient(mActivityPageWebView) {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                hideLoadingPage();
                showLoadFailedPage();
            }
        });

        mActivityPageWebView.getSettings().setJavaScriptEnabled(true);
        mActivityPageWebView.getSettings().setDisplayZoomControls(false);
        mActivityPageWebView.registerHandler(USER_PAY, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Login state is read when the page calls, not when it was loaded, so logging in
                // later takes effect without a reload.
                if (!MineDataManager.getInstance(mContext).getMineData().isLogin()) {
                    popLoginActivity();
                } else {
                    ActivitySwitcher.entryRechargeActivity(mContext);
                }
            }
        });
        mActivityPageWebView.registerHandler(PAGE_GOT_INFO, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The loading animation stays visible until this call or a load error arrives.
                hideLoadingPage();
            }
        });
    }

    /**
     * Each call looks up the panel's children again and replaces the button's listener, so
     * repeated failures leave a single retry action.
     */
    private void showLoadFailedPage() {
        if (mLoadingFailedView.getVisibility() != View.VISIBLE)
            mLoadingFailedView.setVisibility(View.VISIBLE);
        final ImageView mImageView = (ImageView) mLoadingFailedView.findViewById(R.id.refresh_image_view);
        final TextView mRefreshTitleTv = (TextView) mLoadingFailedView.findViewById(R.id.refresh_title_tv);
        final TextView mRefreshDesTv = (TextView) mLoadingFailedView.findViewById(R.id.refresh_failed_des_tv);
        final Button mRefreshBtn = (Button) mLoadingFailedView.findViewById(R.id.refresh_btn);
        mRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying reruns the whole setup, including the network check.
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

    private void showLoadingPage() {
        if (mLoadingView.getVisibility() != View.VISIBLE)
            mLoadingView.setVisibility(View.VISIBLE);
        mLoadingAnimDrawable = (AnimationDrawable) mLoadingView.getDrawable();

        if (!mLoadingAnimDrawable.isRunning()) {
            mLoadingAnimDrawable.setOneShot(false);
            mLoadingAnimDrawable.start();
        }
    }

    private void hideLoadingPage() {
        if (mLoadingView.getVisibility() != View.GONE)
            mLoadingView.setVisibility(View.GONE);
        mLoadingAnimDrawable = (AnimationDrawable) mLoadingView.getDrawable();

        if (mLoadingAnimDrawable.isRunning()) {
            mLoadingAnimDrawable.stop();
        }
    }

    /**
     * to refresh data
     */
    public void refreshData() {
        // Sends the call into the page that is already loaded and passes a null callback, so no
        // reply is handled. Loading is shown afterwards and waits for the page's
        // IsGetUserInfoNativeFunc call to hide it.
        if (Utils.isNetworkConnected(mContext)) {
            if (MineDataManager.getInstance(mContext).getMineData().isLogin())
                mActivityPageWebView.callHandler(PAGE_REFRESH, String.valueOf(MineDataManager.getInstance(mContext).getMineData().getMineId()), null);
            else
                mActivityPageWebView.callHandler(PAGE_REFRESH, "0", null);
            showLoadingPage();
            hideLoadingFailedPage();
        } else {
            hideLoadingPage();
            showLoadFailedPage();
        }
    }

    /**
     * Used when the page asks to pay while no user is logged in.
     */
    private void popLoginActivity() {
        ActivitySwitcher.entryLoginActivity(mContext);
    }
}
