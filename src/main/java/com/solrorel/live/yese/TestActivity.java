/*
 * Test screen that loads the user's page in a BridgeWebView and registers ten named JavaScript
 * bridge handlers. The page address carries the id from MineDataManager's MineData as its vsId
 * query parameter. Each handler shows the data string sent by the page as a short toast. None
 * calls its CallBackFunction, so the page gets no reply.
 */
package com.solrorel.live.yese;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;

public class TestActivity extends Activity {

    private BridgeWebView mMinePageWebView;

    /**
     * Names the page uses to call into native code; each one is registered once in initWebView.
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
    private String SEND_VSID = "JavascriptHandler";

   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
       // The layout must contain a BridgeWebView with id webview for this cast to hold.
       mMinePageWebView = (BridgeWebView) findViewById(R.id.webview);
       initWebView();
    }

    private void initWebView(){

        // JavaScript must be on for the page script and the bridge to run.
        mMinePageWebView.getSettings().setJavaScriptEnabled(true);
        // The result is used without a null check, so getMineData must return a value here.
        MineData mineData = MineDataManager.getInstance(this).getMineData();
        String url = String.format("http://www.live-site.example/my/user.html?vsId=%s",
                String.valueOf(mineData.getMineId()));
        mMinePageWebView.loadUrl(url);

        // Every handler below has the same body: it toasts the raw data and ignores the callback
        // function.
        mMinePageWebView.registerHandler(COPY, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Toast.makeText(TestActivity.this, data, Toast.LENGTH_SHORT).show();
            }
        });

        mMinePageWebView.registerHandler(MINE_FOLLOW, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Toast.makeText(TestActivity.this, data, Toast.LENGTH_SHORT).show();
            }
        });

        mMinePageWebView.registerHandler(MINE_FANS, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Toast.makeText(TestActivity.this, data, Toast.LENGTH_SHORT).show();
            }
        });

        mMinePageWebView.registerHandler(USER_PAY, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Toast.makeText(TestActivity.this, data, Toast.LENGTH_SHORT).show();
            }
        });

        mMinePageWebView.registerHandler(FANS_OFFER, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Toast.makeText(TestActivity.this, data, Toast.LENGTH_SHORT).show();
            }
        });

        mMinePageWebView.registerHandler(HELP, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Toast.makeText(TestActivity.this, data, Toast.LENGTH_SHORT).show();
            }
        });

        mMinePageWebView.registerHandler(CONTACT, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Toast.makeText(TestActivity.this, data, Toast.LENGTH_SHORT).show();
            }
        });

        mMinePageWebView.registerHandler(ADVICE, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Toast.makeText(TestActivity.this, data, Toast.LENGTH_SHORT).show();
            }
        });

        mMinePageWebView.registerHandler(SETTING, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Toast.makeText(TestActivity.this, data, Toast.LENGTH_SHORT).show();
            }
        });

        // This name is "JavascriptHandler" and does not follow the NativeFunc pattern the other
        // nine use.
        mMinePageWebView.registerHandler(SEND_VSID, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Toast.makeText(TestActivity.this, data, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
