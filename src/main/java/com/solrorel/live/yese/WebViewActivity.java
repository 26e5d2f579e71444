/*
 * Shows one web page in a BridgeWebView under a title bar, with a progress bar and a failure
 * panel. onCreate reads the URL and title from the launch intent, then init wires the views. It
 * loads the page only if the network is connected and otherwise shows the failure panel. A bridge
 * handler registered under COPY copies text to the clipboard on pages with one particular title,
 * and the back key steps back through page history before closing.
 */
package com.solrorel.live.yese;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.solrorel.live.yese.common.Utils;

public class WebViewActivity extends Activity {



    public static final String WEBVIEW_URL = "webViewUrl";
    public static final String WEBVIEW_TITLE = "title";
    private FrameLayout mLoadingFailedView ;

    private BridgeWebView mWebView;
    private String mUrl;
    private String mTitle;
    /**
     * Handler name that page scripts call through the bridge.
     */
    private String COPY = "CopyNativeFunc";
    private TextView mWebViewTitle;
    private ViewGroup mBackBtn;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setData();
        init();
    }

    private void setData() {
        Intent intent = getIntent();
        // getExtras() is used directly, so the activity must be started with extras. A missing
        // title key gives null, which lets the page supply the title.
        mUrl = intent.getExtras().getString(WEBVIEW_URL);
        mTitle = intent.getExtras().getString(WEBVIEW_TITLE);
    }

    private void init() {
        mWebView = (BridgeWebView) findViewById(R.id.web_view);
        mBackBtn = (ViewGroup) findViewById(R.id.back_btn_layout);
        mWebViewTitle = (TextView) findViewById(R.id.textView_tab_name);
        mLoadingFailedView = (FrameLayout) findViewById(R.id.fl_load_failed);
        // The app name is set first and the intent title replaces it if given. onReceivedTitle
        // uses the page's own title only when no intent title was given.
        mWebViewTitle.setText(getResources().getText(R.string.app_name));
        if (!TextUtils.isEmpty(mTitle)) {
            mWebViewTitle.setText(mTitle);
        }
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        // The network is checked only once, here; with no connection the page is not requested and
        // the failure panel is shown instead.
        if(Utils.isNetworkConnected(this)) {
            initUrl();
        }
        else
        {
            showLoadFailedPage();
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any lower value shows it again, so a later navigation
                // brings it back.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == mProgressBar.getVisibility()) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if(TextUtils.isEmpty(mTitle)){
                    mWebViewTitle.setText(title);
                }
            }
        });
        initOnClickCallback();
        mWebView.getSettings().setDomStorageEnabled(true);
        // The app cache is limited to 1024*1024 bytes (1 MB) and stored in this app's cache
        // directory.
        mWebView.getSettings().setAppCacheMaxSize( 1024*1024);
        String appCachePath = this.getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
    }

    private void initUrl(){
        mWebView.loadUrl(mUrl);
        // The failure panel is hidden whenever a load is started, so it does not cover the page.
        hideLoadingFailedPage();
    }

    private void hideLoadingFailedPage(){
        mLoadingFailedView.setVisibility(View.GONE);

    }

    private void showLoadFailedPage(){
        if(mLoadingFailedView.getVisibility() != View.VISIBLE)
        {
            mLoadingFailedView.setVisibility(View.VISIBLE);
        }
        // The panel's child views are looked up again on each call.
        ImageView mImageView = (ImageView)mLoadingFailedView.findViewById(R.id.refresh_image_view);
        TextView mRefreshTitleTv = (TextView)mLoadingFailedView.findViewById(R.id.refresh_title_tv);
        TextView mRefreshDesTv = (TextView)mLoadingFailedView.findViewById(R.id.refresh_failed_des_tv);

        mImageView.setImageResource(R.mipmap.loading_failed);
        mImageView.setVisibility(View.VISIBLE);
        mRefreshTitleTv.setVisibility(View.VISIBLE);
        mRefreshDesTv.setVisibility(View.VISIBLE);
        mRefreshTitleTv.setText(R.string.refresh_data_got_failed_title);

    }

    private void initOnClickCallback() {
        mWebView.registerHandler(COPY, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Copies only when the activity was opened with a title equal to the with_draw
                // string. It copies the app name text, not the data sent from the page.
                if (TextUtils.equals(mTitle, getResources().getString(R.string.with_draw))) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(getResources().getText(R.string.app_name));
                    Toast.makeText(WebViewActivity.this, getResources().getText(R.string.copy_success), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        switch (keyCoder) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed in both branches, so the default handling below runs
                // only for other keys.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCoder, event);
    }

    class MyWebViewClient extends  BridgeWebViewClient{

        public MyWebViewClient(BridgeWebView webView) {
            super(webView);
        }




    }
}
