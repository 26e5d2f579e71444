/*
 * Full-screen start-up screen that shows a default ad image with a pass button and then closes
 * itself. On each resume it shows the image and requests entry-ad data over HTTP through
 * DataManager. It also clears a stored home-key flag, reports the page to analytics and queues a
 * five-second message. Either that message or the pass button calls entryNextActivity, which only
 * finishes this activity. On pause it saves the visible window height to ConfigureStorage, and the
 * back key is ignored.
 */
package com.solrorel.live.yese;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.dataManager.ImageData;
import com.solrorel.live.yese.storage.ConfigureStorage;

public class StartActivity extends Activity {
    private static final int MSG_GET_DATA_RESULT = 0;

    public static final String EXTRA_ENTRY_MAIN_ACTIVITY_FLAG = "entryMainActivity";

    /**
     * Milliseconds, so 5000 closes the screen about five seconds after resume.
     */
    private static final long AUTO_ENTRY_TIME = 5000;

    private ImageView mAdImageView;
    private Button mPassButton;

    private boolean isEntryWeShowActivity;

    /**
     * Created with the activity, so it runs on the main thread; the delayed message from
     * startAutoEntryTimer is handled here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_DATA_RESULT:
                    entryNextActivity();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        init();
    }

    @Override
    protected void onResume() {

        // Read again on every resume, and defaults to true when the intent lacks the extra.
        isEntryWeShowActivity = getIntent().getBooleanExtra(EXTRA_ENTRY_MAIN_ACTIVITY_FLAG, true);

        showAdImageView();

        // Resets the stored home-key-pressed flag to false each time the screen comes back.
        ConfigureStorage.saveHomeKeyPressedFlag(this, false);
        super.onResume();
        // Paired with onPageEnd and onPause in onPause under the same page name.
        MobclickAgent.onPageStart("StartADScreen");
        MobclickAgent.onResume(this);

        startAutoEntryTimer();
    }

    private void init() {
        setContentView(R.layout.activity_start_up);
        mAdImageView = (ImageView) findViewById(R.id.start_ad_image_view);
        mPassButton = (Button) findViewById(R.id.start_ad_pass_btn);

        mPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entryNextActivity();
            }
        });
    }

    private void showAdImageView() {
        ImageData adImageData = new ImageData(R.mipmap.start_up_ad_default);
        adImageData.showImageToView(this, mAdImageView);

        // Even an empty listener makes the image clickable, so taps on the ad are consumed and do
        // nothing.
        mAdImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mPassButton.setVisibility(View.VISIBLE);

        // Started on every resume, after the default image is already showing.
        DataManager.getInstance(this).initEntryAdDataWithHttp();
    }

    private void entryNextActivity() {
        // Both the pass button and the timer end here; the only step is finish().
        finish();
    }

    private void startAutoEntryTimer() {
        // Each resume queues its own message, and this class removes none of them.
        mHandler.sendEmptyMessageDelayed(MSG_GET_DATA_RESULT, AUTO_ENTRY_TIME);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Rect r = new Rect();
        mAdImageView.getWindowVisibleDisplayFrame(r);
        // Height of the visible frame; for example, top 0 and bottom 1920 give 1920 pixels.
        int fullScreenAvailableHeight = r.bottom - r.top;
        ConfigureStorage.setFullScreenAvailHeight(this, fullScreenAvailableHeight);

        MobclickAgent.onPageEnd("StartADScreen");
        MobclickAgent.onPause(this);
    }

    /**
     * Left empty so the back key does not close the screen; only the pass button or the timer
     * does.
     */
    @Override
    public void onBackPressed() {

    }
}
