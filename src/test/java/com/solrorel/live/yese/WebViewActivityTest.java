/*
 * Opens WebViewActivity through Robolectric with a page URL and a title in the intent extras. It
 * then drives the activity through the shadow WebView: chrome-client callbacks for the title and
 * progress, a canGoBack flag for the back key, and a connectivity shadow with no active network.
 * open builds and fully sets up the activity, and pressBack sends a down/up pair of key events.
 */
package com.solrorel.live.yese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The in-app web page screen: its title, progress bar, back through the page's history, and the
 * failed view when offline.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * A local address with a query string; the first test checks that it is loaded unchanged.
     */
    private static final String PAGE = "http://127.0.0.1/activity/recruit?vsId=0";

    @Test
    public void showsThePagesTitleAndProgressAndBackStepsThroughItsHistory() {
        // An empty title extra, so the tab shows the app name until the page reports its own
        // title.
        WebViewActivity screen = open("");
        WebView web = screen.findViewById(R.id.web_view);
        TextView title = screen.findViewById(R.id.textView_tab_name);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals(screen.getString(R.string.app_name), title.getText().toString());

        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "新人主播招募");
        assertEquals("新人主播招募", title.getText().toString());
        ProgressBar progress = screen.findViewById(R.id.myProgressBar);
        // At 40 the bar shows the value. At 100 it is hidden, as checked below.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // While the page has history, back steps inside the page and the activity stays open. Once
        // canGoBack is false, the same key finishes the activity.
        shadowOf(web).setCanGoBack(true);
        pressBack(screen);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        shadowOf(web).setCanGoBack(false);
        pressBack(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aGivenTitleStaysAndOfflineShowsTheFailedView() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: the screen must show the failed view and never load the page, which
        // is why the last loaded URL is null below.
        shadowOf(cm).setActiveNetworkInfo(null);
        WebViewActivity screen = open("活动");
        WebView web = screen.findViewById(R.id.web_view);
        // The page reports its own title, but a non-empty title from the intent takes precedence.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "页面自己的标题");
        assertEquals("活动", ((TextView) screen.findViewById(R.id.textView_tab_name)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_load_failed).getVisibility());
        assertEquals(null, shadowOf(web).getLastLoadedUrl());
    }

    private static WebViewActivity open(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("webViewUrl", PAGE).putExtra("title", title);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static void pressBack(WebViewActivity screen) {
        // Sends the full press, down then up, so the test does not depend on which of the two
        // events the activity handles.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
