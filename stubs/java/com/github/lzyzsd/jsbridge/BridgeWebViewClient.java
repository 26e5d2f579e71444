// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge.BridgeWebViewClient): puts the
// bridge's JavaScript side into each page once it has loaded. Subclasses keep that by leaving
// onPageFinished alone or calling super.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView mWebView;

    public BridgeWebViewClient(BridgeWebView webView) {
        mWebView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mWebView.injectBridge();
    }
}
