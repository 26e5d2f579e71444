/*
 * Drives the countdown and claim button for collecting roses while a live room plays. The
 * constructor asks PlayerDataManager for the user's rose status, or waits for a login through
 * mLoginListener when logged out. The status and claim callbacks store the watch level and
 * received count, then post the remaining seconds to mHandler, which updates the views and runs
 * the one-second countdown. syncRoseGotStatus chooses between the animated claim button, the
 * visible countdown, or hiding both. initRoseGotView must have set the views before any callback
 * or liveStartPlaying runs, since those paths touch mRoseTimeTv and mRoseGotIv.
 */
package com.solrorel.live.yese.player;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.mine.listener.LoginListener;
import com.solrorel.live.yese.mine.listener.LoginListenerManager;
import com.solrorel.live.yese.player.data.PlayerDataManager;

public class RoseGotStatusControl {

    private TextView  mRoseTimeTv;
    private ImageView mRoseGotIv;
    private Context mContext;
    private RoseGotCallback mRoseGotCallback;

    private String  mCurrRoomId;
    /**
     * True only between liveStartPlaying and liveEndPlaying; the countdown shows, and a click may
     * send a claim request, only while it is true.
     */
    private boolean isPlayingNow;
    /**
     * Seconds left before the next rose can be claimed; each tick lowers it by one and clamps it
     * at 0, and 0 is what enables the claim animation.
     */
    private int     mGotSeconds;
    /**
     * Only levels 1 to 3 show the button or countdown; the value is also sent with each claim
     * request.
     */
    private int     mWatchLevel;
    /**
     * At 200 or more, syncRoseGotStatus keeps both views hidden.
     */
    private int     mReceivedNum;
    private long    mTimeMillis;

    private AnimationDrawable mRoseGotAnimDraw;
    private PlayerDataManager mPlayerDataManager;

    /**
     * In these messages obj carries the seconds as an Integer, or the error text as a String for
     * MSG_GOT_ROSE_FAILED.
     */
    private static final int MSG_ROSE_TIME_REDUCE   = 1;
    private static final int MSG_GOT_ROSE_FAILED    = 2;
    private static final int MSG_CHECK_ROSE_STATUS_RES = 3;
    private static final int MSG_GOT_ROSE_SUCCESS = 4;

    public interface RoseGotCallback {
        public void gotRoseSuccess(int roseNumber);
    }

    private View.OnClickListener mRoseGotOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            roseGotBtnOnClick();
        }
    };

    /**
     * Registered only when the user is logged out at status-check time; a login fetches the
     * status, and a logout hides both views.
     */
    private LoginListener mLoginListener = new LoginListener() {
        @Override
        public void loginStatusChanged(boolean isLoginNow) {
            if (isLoginNow) {
                MineData mineData = MineDataManager.getInstance(mContext).getMineData();
                String mineId = Integer.toString(mineData.getMineId());
                mPlayerDataManager.requestCheckUserRoseStatus(mineId, mCurrRoomId, mCheckStatusCallback);
            } else {
                mRoseTimeTv.setVisibility(View.INVISIBLE);
                mRoseGotIv.setVisibility(View.INVISIBLE);
            }
        }
    };

    private PlayerDataManager.RoseCheckStatusCallback mCheckStatusCallback
            = new PlayerDataManager.RoseCheckStatusCallback() {
        @Override
        public void checkResult(boolean result, int seconds, int watchLevel, int receivedNum) {
            // A failed check is ignored, so the previous level, count and seconds stay in place.
            if (result) {
                mWatchLevel  = watchLevel;
                mReceivedNum = receivedNum;

                Message msg = new Message();
                msg.what = MSG_CHECK_ROSE_STATUS_RES;
                // The seconds are boxed to an Integer here and unboxed by the (int) cast in
                // handleMessage.
                msg.obj  = seconds;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Blocks a second claim request while one is pending; it is cleared on failure below, or in
     * MSG_GOT_ROSE_SUCCESS after the new seconds are applied.
     */
    private boolean isRoseGotting = false;
    private PlayerDataManager.RoseGotHttpCallback mRoseGotHttpCallback
            = new PlayerDataManager.RoseGotHttpCallback() {
        @Override
        public void gotResult(boolean result, int gotNumber, int nextSeconds,
                              int nextLevel, int receivedNum, String errorMsg) {
            if (result) {
                // The success callback is invoked directly from this HTTP callback, before the
                // handler message updates the views.
                mRoseGotCallback.gotRoseSuccess(gotNumber);
                mWatchLevel  = nextLevel;
                mReceivedNum = receivedNum;

                Message msg = new Message();
                msg.what = MSG_GOT_ROSE_SUCCESS;
                msg.obj  = nextSeconds;
                mHandler.sendMessage(msg);
            } else {
                isRoseGotting = false;
                // A failure with an empty errorMsg only clears the flag: no toast, and the views
                // stay as they were.
                if (!TextUtils.isEmpty(errorMsg)) {
                    Message msg = new Message();
                    msg.what = MSG_GOT_ROSE_FAILED;
                    msg.obj  = errorMsg;
                    mHandler.sendMessage(msg);
                }
            }
        }
    };

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // One tick: decrement, clamp and re-sync. syncRoseGotStatus posts the next tick
                // only while seconds are above 0, so the chain stops by itself. Example: 2 becomes
                // 1 and shows "00:01" with a new tick posted; the next tick makes 0, the claim
                // animation starts and no tick follows.
                case MSG_ROSE_TIME_REDUCE: {
                    {
                        mGotSeconds--;
                        if (mGotSeconds < 0) {
                            mGotSeconds = 0;
                        }

                        syncRoseGotStatus();
                    }
                }
                break;
                // Stops the claim animation and hides the button, so a failed claim leaves no
                // active button until the next sync.
                case MSG_GOT_ROSE_FAILED: {
                    String toastMsg = null;
                    if (msg.obj == null) {
                        toastMsg = null;
                    } else {
                        toastMsg = (String) msg.obj;
                    }
                    if (mRoseGotAnimDraw != null) {
                        mRoseGotAnimDraw.stop();
                    }
                    mRoseGotIv.setVisibility(View.INVISIBLE);
                    Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT).show();
                }
                break;
                case MSG_CHECK_ROSE_STATUS_RES: {
                    int seconds = (int) msg.obj;
                    setRoseGotSeconds(seconds);
                    syncRoseGotStatus();
                }
                break;
                case MSG_GOT_ROSE_SUCCESS: {
                    int seconds = (int) msg.obj;
                    setRoseGotSeconds(seconds);
                    syncRoseGotStatus();
                    // The flag is cleared only after the new seconds are set, so a click before
                    // this point is dropped instead of claiming again at the old 0.
                    isRoseGotting = false;
                }
                break;
            }
        }
    };

    /**
     * The status request starts here, so the views must be supplied through initRoseGotView before
     * its callback can arrive.
     */
    public RoseGotStatusControl(Context context, String currRoomId, RoseGotCallback callback) {
        mContext   = context;
        mCurrRoomId = currRoomId;
        isPlayingNow = false;
        mRoseGotCallback = callback;
        mPlayerDataManager = PlayerDataManager.getInstance(context);

        initRoomRoseStatus();
    }

    /**
     * Both views start hidden, with the current time text and the static rose image, until a sync
     * or liveStartPlaying decides what to show.
     */
    public void initRoseGotView(TextView roseTimeTv, ImageView roseGotIv) {
        mRoseTimeTv = roseTimeTv;
        mRoseGotIv  = roseGotIv;
        mRoseTimeTv.setVisibility(View.INVISIBLE);
        mRoseGotIv.setVisibility(View.INVISIBLE);

        mRoseTimeTv.setText(getRoseTimeStr());
        mRoseGotIv.setImageResource(R.mipmap.rose_got_anim1);
        mRoseGotIv.setOnClickListener(mRoseGotOnClickListener);
    }

    public void liveStartPlaying() {
        isPlayingNow = true;
        MineData mineData = MineDataManager.getInstance(mContext).getMineData();
        if (mineData.isLogin()) {
            syncRoseGotStatus();
        } else {
            mRoseTimeTv.setVisibility(View.INVISIBLE);
            mRoseGotIv.setVisibility(View.VISIBLE);
            mRoseGotIv.setImageResource(R.drawable.rose_scale_anim);
            mRoseGotAnimDraw = (AnimationDrawable) mRoseGotIv.getDrawable();
            mRoseGotAnimDraw.setOneShot(false);
            mRoseGotAnimDraw.start();
        }
    }

    public void liveEndPlaying() {
        isPlayingNow = false;
        mRoseTimeTv.setVisibility(View.INVISIBLE);
        mRoseGotIv.setVisibility(View.INVISIBLE);
        // Removing the pending tick halts the countdown; mGotSeconds is kept for the next sync.
        mHandler.removeMessages(MSG_ROSE_TIME_REDUCE);
    }

    private void setRoseGotSeconds(int gotSeconds) {
        mGotSeconds = gotSeconds;
        mRoseTimeTv.setText(getRoseTimeStr());
    }

    /**
     * Formats mGotSeconds as mm:ss with zero padding, for example 125 gives "02:05". Minutes are
     * not capped, so 6000 gives "100:00".
     */
    private String getRoseTimeStr() {
        String timeStr = null;
        int minutes = mGotSeconds / 60;
        int seconds = mGotSeconds % 60;

        String minutesStr = null;
        String secondsStr = null;

        if (minutes < 10) {
            minutesStr = "0" + Integer.toString(minutes);
        } else {
            minutesStr = Integer.toString(minutes);
        }
        if (seconds < 10) {
            secondsStr = "0" + Integer.toString(seconds);
        } else {
            secondsStr = Integer.toString(seconds);
        }
        timeStr = minutesStr + ":" + secondsStr;

        return timeStr;
    }


    public void initRoomRoseStatus() {
        MineData mineData = MineDataManager.getInstance(mContext).getMineData();
        if (mineData.isLogin()) {
            String mineId = Integer.toString(mineData.getMineId());
            mPlayerDataManager.requestCheckUserRoseStatus(mineId, mCurrRoomId, mCheckStatusCallback);
        } else {
            LoginListenerManager.getInstance(mContext).addLoginListener(mLoginListener);
        }
    }

    /**
     * Checks run in order: network, login, playing state, remaining time, then the pending-request
     * flag.
     */
    private void roseGotBtnOnClick() {
        if (!Utils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.toast_no_network_text, Toast.LENGTH_SHORT).show();
        } else {
            MineData mineData = MineDataManager.getInstance(mContext).getMineData();
            if (!mineData.isLogin()) {
                ActivitySwitcher.entryLoginActivity(mContext);
            } else {
                if (!isPlayingNow) {
                    Toast.makeText(mContext, R.string.chat_got_rose_unstart_live_toast,
                            Toast.LENGTH_SHORT).show();
                } else if (mGotSeconds > 0) {
                    // The remaining time in the toast is the text already shown in mRoseTimeTv,
                    // not a recomputed value.
                    String timeToastStr = String.format(mContext
                            .getResources().getString(R.string.chat_got_rose_remain_time_toast),
                            mRoseTimeTv.getText());
                    Toast.makeText(mContext, timeToastStr, Toast.LENGTH_SHORT).show();
                } else {
                    if (!isRoseGotting) {
                        isRoseGotting = true;
                        mPlayerDataManager.requestUserRoseGot(Integer.toString(mineData.getMineId()),
                                mCurrRoomId, mWatchLevel, mRoseGotHttpCallback);
                    }
                }
            }
        }
    }

    private void syncRoseGotStatus() {
        mRoseTimeTv.setText(getRoseTimeStr());
        // Ready state: seconds at 0, level 1 to 3 and fewer than 200 received. This branch does
        // not check isPlayingNow.
        if (mGotSeconds == 0 && mWatchLevel <= 3 && mWatchLevel > 0 && mReceivedNum < 200) {
            mRoseTimeTv.setVisibility(View.INVISIBLE);
            mRoseGotIv.setVisibility(View.VISIBLE);
            mRoseGotIv.setImageResource(R.drawable.rose_scale_anim);
            mRoseGotAnimDraw = (AnimationDrawable) mRoseGotIv.getDrawable();
            mRoseGotAnimDraw.setOneShot(false);
            mRoseGotAnimDraw.start();
        } else {
            if (mRoseGotAnimDraw != null) {
                mRoseGotAnimDraw.stop();
            }
            mRoseGotIv.setImageResource(R.mipmap.rose_got_anim1);

            if (isPlayingNow && mWatchLevel <= 3 && mWatchLevel > 0 && mGotSeconds > 0 && mReceivedNum < 200) {
                mRoseTimeTv.setVisibility(View.VISIBLE);
                mRoseGotIv.setVisibility(View.VISIBLE);
                // The hasMessages check keeps a single tick pending; a second chain would count
                // down twice per second.
                if (!mHandler.hasMessages(MSG_ROSE_TIME_REDUCE)) {
                    mHandler.sendEmptyMessageDelayed(MSG_ROSE_TIME_REDUCE, 1000);
                }
            } else {
                mRoseTimeTv.setVisibility(View.INVISIBLE);
                mRoseGotIv.setVisibility(View.INVISIBLE);
            }
        }
    }
}
