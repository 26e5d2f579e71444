/*
 * Overlays a start-up ad on the given activity's decor view instead of opening a separate screen.
 * The constructor switches the window to full screen with no layout limits and inflates and adds
 * the overlay. It then loads the default ad image and asks PlayerDataManager for the gift list,
 * whose result is ignored. Removal comes from the pass button, or from a message five seconds
 * after the owner calls startAutoRemoveTimer. removeStartUpWindow cancels any pending message,
 * restores the window flags, detaches the overlay and tells StartWindowCallback it has finished.
 */
package com.solrorel.live.yese;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.player.data.PlayerDataManager;

public class StartUpWindow {
    private static final int MSG_REMOVE_START_WINDOW = 0;

    /**
     * Milliseconds, so removal comes 5000 ms after startAutoRemoveTimer is called.
     */
    private static final long AUTO_REMOVE_TIME = 5000;

    private Activity mActivity;
    private View mStartRootView;

    private ImageView mAdImageView;
    private Button mPassButton;

    /**
     * Passed to the gift-list request; it does nothing with either success or failure.
     */
    private DataManager.IHttpConnectResCallback mConnectResCallback = new DataManager.IHttpConnectResCallback() {
        @Override
        public void getDataRes(boolean isSuccess) {
        }
    };

    private StartWindowCallback mStartWindowCallback;

    public StartUpWindow(Activity activity, StartWindowCallback startWindowCallback) {
        mActivity = activity;
        mStartWindowCallback = startWindowCallback;

        switchFullScreenOrNot(true);
        initStartUpViews();

        PlayerDataManager.getInstance(activity)
                .requestGiftListFromHttp(mConnectResCallback);
    }

    private void initStartUpViews() {

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View decorView = mActivity.getWindow().getDecorView();
        // The decor view is passed only so the root's layout params are resolved; attachToRoot is
        // false, and the view is added to the decor view explicitly right after.
        mStartRootView = inflater.inflate(R.layout.activity_start_up, (ViewGroup) decorView, false);
        mAdImageView = (ImageView) mStartRootView.findViewById(R.id.start_ad_image_view);
        mPassButton = (Button) mStartRootView.findViewById(R.id.start_ad_pass_btn);

        mPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeStartUpWindow();
            }
        });

        ((ViewGroup) decorView).addView(mStartRootView);

        showAdImageView();
    }

    private void showAdImageView() {
        // fit() scales the image to the image view's measured size, and the two memory policies
        // keep this bitmap out of Picasso's memory cache.
        Picasso.with(mActivity)
                .load(R.mipmap.start_up_ad_default)
                .fit()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(mAdImageView);

        // An empty listener makes the ad clickable, so taps are consumed without effect.
        mAdImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mPassButton.setVisibility(View.VISIBLE);
    }

    private void removeStartUpWindow() {
        // Cancelling first means a pass tap before the timer fires prevents a second removal and a
        // second startWindowFinished call.
        mHandler.removeMessages(MSG_REMOVE_START_WINDOW);
        switchFullScreenOrNot(false);
        View decorView = mActivity.getWindow().getDecorView();
        ((ViewGroup) decorView).removeView(mStartRootView);

        mStartWindowCallback.startWindowFinished();
    }

    public void startAutoRemoveTimer() {
        // Not called by the constructor; without it the overlay stays until the pass button is
        // tapped.
        mHandler.sendEmptyMessageDelayed(MSG_REMOVE_START_WINDOW, AUTO_REMOVE_TIME);
    }

    /**
     * Declared last, but field initializers run before the constructor body, so it exists before
     * any call can reach it; it binds to the looper of the thread that creates this object.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REMOVE_START_WINDOW:
                    removeStartUpWindow();
                    break;
            }
        }
    };

    /**
     * Uses |= to set FLAG_FULLSCREEN and &= ~ to clear it, so only that bit changes and the other
     * attribute flags stay as they were; FLAG_LAYOUT_NO_LIMITS is added or cleared alongside it.
     */
    private void switchFullScreenOrNot(boolean isFulllScreen) {
        if (isFulllScreen) {
            WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            mActivity.getWindow().setAttributes(params);
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        } else {
            WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mActivity.getWindow().setAttributes(params);
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    public interface StartWindowCallback {
        void startWindowFinished();
    }
}
