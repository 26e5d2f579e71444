package com.solrorel.live.yese.checkAuth;

import com.solrorel.live.yese.WebViewActivity;

/**
 * 实名认证页面
 * The real-name verification web page. ActivitySwitcher.entryAuthCheckActivity starts it with the
 * same "webViewUrl" and "title" extras as WebViewActivity, which shows the page.
 */
public class AuthCheckActivity extends WebViewActivity {
}
