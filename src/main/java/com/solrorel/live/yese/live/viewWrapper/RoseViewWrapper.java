/*
 * Runs the rose-gift button in a live room. A watch timer counts down once per second through
 * mHandler and fills a sector ring drawn for the current watch level, 1 to 3. When the timer
 * reaches zero at a level of 1 to 3 with fewer than 200 roses received, the button plays a looping
 * scale animation and a click claims roses. Otherwise a click sends one rose to the streamer.
 * Network callbacks store the values they receive and then post messages, so the views change only
 * on the thread that created mHandler.
 */
package com.solrorel.live.yese.live.viewWrapper;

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
import com.solrorel.live.yese.common.customView.SectorDrawable;
import com.solrorel.live.yese.live.LiveActivity;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.mine.listener.LoginListener;
import com.solrorel.live.yese.mine.listener.LoginListenerManager;
import com.solrorel.live.yese.player.data.PlayerDataManager;
import com.solrorel.live.yese.player.data.RoomInfo;
import com.solrorel.live.yese.player.gift.GiftDefine;

public class RoseViewWrapper {
	private static final int MSG_ROSE_TIME_REDUCE = 1;
	private static final int MSG_GOT_ROSE_FAILED = 2;
	private static final int MSG_CHECK_ROSE_STATUS_RES = 3;
	private static final int MSG_GOT_ROSE_SUCCESS = 4;
	private static final int MSG_ROSE_SENT_SUCCESS = 5;
	private static final int MSG_ROSE_SENT_FAILED = 6;
	private static final int MSG_ROSE_NUM_CHANGED = 7;
	private Context mContext;
	private View mRoseLayout;
	private ImageView mProgressBgIv;
	private ImageView mRoseBtn;
	private TextView mRoseNumTv;
	private AnimationDrawable mRoseBtnAnimDrawable;
	private SectorDrawable mProgressDrawable;
	private LiveActivity.LiveActivityCallback mActivityCallback;
	/**
	 * Starts at -1 so the claimable check, which needs exactly 0, fails until the server supplies
	 * a countdown.
	 */
	private int mCurrSeconds = -1;
	private int mMaxSeconds;
	private int mWatchLevel;
	private int mReceivedNum;
	private int mRoseGotNum;
	private boolean isPlayingNow;
	private GiftDefine.RoseNumListener mRoseNumListener = new GiftDefine.RoseNumListener() {
		@Override
		public void roseNumChanged() {
			mHandler.sendEmptyMessage(MSG_ROSE_NUM_CHANGED);
		}
	};
	private LoginListener mLoginListener = new LoginListener() {
		@Override
		public void loginStatusChanged(boolean isLoginNow) {
			// On login, the status request restarts the countdown through mCheckStatusCallback. On
			// logout, the ring is hidden and any pending tick is dropped, which ends the countdown
			// loop.
			if (isLoginNow) {
				MineData mineData = MineDataManager.getInstance(mContext).getMineData();
				PlayerDataManager.getInstance(mContext).requestCheckUserRoseStatus(Integer.toString(mineData.getMineId()),
						mActivityCallback.getRoomId(), mCheckStatusCallback);
			} else {
				mProgressBgIv.setVisibility(View.INVISIBLE);
				mHandler.removeMessages(MSG_ROSE_TIME_REDUCE);
			}

		}
	};

	public RoseViewWrapper(Context context, View roseLayout, LiveActivity.LiveActivityCallback activityCallback) {
		mContext = context;
		mRoseLayout = roseLayout;
		mActivityCallback = activityCallback;
		mProgressBgIv = (ImageView)mRoseLayout.findViewById(R.id.live_rose_anim_bg);
		mRoseBtn = (ImageView)mRoseLayout.findViewById(R.id.live_rose_btn);
		mRoseNumTv = (TextView) mRoseLayout.findViewById(R.id.live_rose_num_tv);
		mRoseBtnAnimDrawable = (AnimationDrawable)mRoseBtn.getDrawable();
		// Shows the first frame as a still image, so the button looks idle until syncRoseGotStatus
		// starts an animation.
		mRoseBtn.setImageDrawable(mRoseBtnAnimDrawable.getFrame(0));
		mRoseBtn.setOnClickListener(mRoseBtnClickListener);
		// Rose count changes arrive on an unknown thread, so the listener only posts
		// MSG_ROSE_NUM_CHANGED.
		GiftDefine.getInstance(mContext).setRoseGotListener(mRoseNumListener);
		initRoomRoseStatus();
	}

	public void liveStartPlaying() {
		isPlayingNow = true;
		MineData mineData = MineDataManager.getInstance(mContext).getMineData();
		if(mineData.isLogin()) {
			syncProgressStatus();
			syncRoseGotStatus();
		}
	}

	public void liveEndPlaying() {
		isPlayingNow = false;
		// This is the exact negation of the claimable condition in syncRoseGotStatus. The ring
		// stays visible after playback ends only while a rose is ready to claim.
		if(mCurrSeconds != 0 || mWatchLevel > 3 || mWatchLevel <= 0 || mReceivedNum >= 200) {
			mProgressBgIv.setVisibility(View.INVISIBLE);
		}
		mHandler.removeMessages(MSG_ROSE_TIME_REDUCE);
	}

	private void setRoseGotSeconds(int gotSeconds) {
		// Sets both the total and the remaining time, so a new countdown starts with its progress
		// at zero.
		mMaxSeconds = gotSeconds;
		mCurrSeconds = mMaxSeconds;
	}

	private void setRoseCurrNumber(int number) {
		if (number == 0) {
			mRoseNumTv.setVisibility(View.INVISIBLE);
		} else {
			mRoseNumTv.setText(getRoseNum(number));
			mRoseNumTv.setVisibility(View.VISIBLE);
		}
	}

	private String getRoseNum(int number) {
		// Caps the label at four characters: 999 shows as "999", and 1000 or more shows as "999+".
		return number >= 1000 ? "999+" : Integer.toString(number);
	}

	public void initRoomRoseStatus() {
		MineData mineData = MineDataManager.getInstance(mContext).getMineData();
		if(mineData.isLogin()) {
			PlayerDataManager.getInstance(mContext).requestCheckUserRoseStatus(Integer.toString(mineData.getMineId()),
					mActivityCallback.getRoomId(), mCheckStatusCallback);
			// The number request passes no callback. The label is filled at once from the cached
			// GiftDefine count and refreshed later through mRoseNumListener.
			PlayerDataManager.getInstance(mContext).requestUserRoseNumber(Integer.toString(mineData.getMineId()), null);
			GiftDefine.RoseGiftData roseGiftData = GiftDefine.getInstance(mContext).getRoseGiftData();
			setRoseCurrNumber(roseGiftData.currRoseNum);
		}
		// Registered whether or not the user is logged in, so a later login can start the rose
		// status check.
		LoginListenerManager.getInstance(mContext).addLoginListener(mLoginListener);
	}

	private PlayerDataManager.RoseCheckStatusCallback mCheckStatusCallback = new PlayerDataManager.RoseCheckStatusCallback() {
		@Override
		public void checkResult(boolean result, int seconds, int watchLevel, int receivedNum) {
			if (result) {
				mWatchLevel = watchLevel;
				mReceivedNum = receivedNum;
				Message msg = new Message();
				msg.what = MSG_CHECK_ROSE_STATUS_RES;
				// The seconds value is boxed into msg.obj and unboxed in the
				// MSG_CHECK_ROSE_STATUS_RES case.
				msg.obj = seconds;
				mHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Keeps a second claim request from starting while one is in flight. It is cleared on failure
	 * here and on success in the handler, after the views are updated.
	 */
	private boolean isRoseGotting = false;
	private PlayerDataManager.RoseGotHttpCallback mRoseGotHttpCallback = new PlayerDataManager.RoseGotHttpCallback() {
		@Override
		public void gotResult(boolean result, int gotNumber, int nextSeconds, int nextLevel, int receivedNum, String errorMsg) {
			if (result) {
				// Clearing isGotStatus means the next click sends a rose instead of claiming
				// again, even before the handler redraws the button.
				isGotStatus = false;
				mWatchLevel = nextLevel;
				mReceivedNum = receivedNum;
				mRoseGotNum = gotNumber;
				Message msg = new Message();
				msg.what = MSG_GOT_ROSE_SUCCESS;
				msg.obj = nextSeconds;
				mHandler.sendMessage(msg);
			} else {
				isRoseGotting = false;
				// A failure with no message leaves isGotStatus set, so the button stays claimable
				// and the next click retries. A failure with a message ends the claimable state
				// and shows the message as a toast.
				if (!TextUtils.isEmpty(errorMsg)) {
					isGotStatus = false;
					Message msg = new Message();
					msg.what = MSG_GOT_ROSE_FAILED;
					msg.obj = errorMsg;
					mHandler.sendMessage(msg);
				}

			}
		}
	};

	private void roseGotBtnOnClick() {
		if(!isRoseGotting) {
			isRoseGotting = true;
			MineData mineData = MineDataManager.getInstance(mContext).getMineData();
			// Sends the current watch level, and the reply supplies the next level and countdown.
			PlayerDataManager.getInstance(mContext).requestUserRoseGot(Integer.toString(mineData.getMineId()),
					mActivityCallback.getRoomId(), mWatchLevel, mRoseGotHttpCallback);
		}
	}

	private boolean isGotStatus = false;
	private void syncRoseGotStatus() {
		if (mCurrSeconds == 0 && mWatchLevel <= 3 && mWatchLevel > 0 &&
				mReceivedNum < 200) {
			// isGotStatus decides what the click listener does: claim when set, send otherwise.
			isGotStatus = true;
			mRoseBtn.setImageResource(R.drawable.rose_scale_anim);
			// setImageResource puts a new drawable in the view, so the field must be read again
			// before the animation can be started.
			mRoseBtnAnimDrawable = (AnimationDrawable) mRoseBtn.getDrawable();
			mRoseBtnAnimDrawable.setOneShot(false);
			mRoseBtnAnimDrawable.start();
			showProgressCompleteStatus();
		} else {
			if (mRoseBtnAnimDrawable != null) {
				mRoseBtnAnimDrawable.stop();
			}
			mRoseBtn.setImageDrawable(mRoseBtnAnimDrawable.getFrame(0));
			// Ticks only during playback, at a level of 1 to 3, with time remaining. For example,
			// with mMaxSeconds 60 and mCurrSeconds 45, the percent is 15/60 = 0.25.
			// mProgressDrawable comes from syncProgressStatus, which is why each handler case
			// calls that method first.
			if (isPlayingNow && mWatchLevel <= 3 && mWatchLevel > 0 && mCurrSeconds > 0 &&
					mReceivedNum < 200) {
				int progressSeconds = mMaxSeconds - mCurrSeconds;
				float percent = (float) progressSeconds / mMaxSeconds;
				mProgressDrawable.setPercent(percent);
				// Prevents several tick chains, which would make the countdown run faster than one
				// second per tick.
				if (!mHandler.hasMessages(MSG_ROSE_TIME_REDUCE)) {
					mHandler.sendEmptyMessageDelayed(MSG_ROSE_TIME_REDUCE, 1000);
				}
			}
		}
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			{
				switch(msg.what) {
					case MSG_ROSE_TIME_REDUCE:
						// Clamps at 0 and then re-syncs. At 0 the state becomes claimable and no
						// further tick is scheduled, which ends the loop.
						mCurrSeconds--;
						if (mCurrSeconds < 0) {
							mCurrSeconds = 0;
						}
						syncRoseGotStatus();
						break;
					case MSG_GOT_ROSE_FAILED: {
						String s = msg.obj == null ? null : (String) msg.obj;
						if (mRoseBtnAnimDrawable != null) {
							mRoseBtnAnimDrawable.stop();
							mRoseBtn.setImageDrawable(mRoseBtnAnimDrawable.getFrame(0));
						}
						mProgressBgIv.setVisibility(View.INVISIBLE);
						// Only posted when errorMsg is non-empty, so the toast always has text.
						Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
						break;
					}
					case MSG_CHECK_ROSE_STATUS_RES:
						int seconds = (int) msg.obj;
						setRoseGotSeconds(seconds);
						syncProgressStatus();
						syncRoseGotStatus();
						break;
					case MSG_GOT_ROSE_SUCCESS:
						int nextSeconds = (int) msg.obj;
						setRoseGotSeconds(nextSeconds);
						syncProgressStatus();
						syncRoseGotStatus();
						isRoseGotting = false;
						break;
					case MSG_ROSE_SENT_FAILED:
						Toast.makeText(mContext, R.string.chat_sent_rose_failed, Toast.LENGTH_SHORT).show();
						break;
					case MSG_ROSE_NUM_CHANGED:
						GiftDefine.RoseGiftData roseGiftData = GiftDefine.getInstance(mContext).getRoseGiftData();
						setRoseCurrNumber(roseGiftData.currRoseNum);
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * Each call builds a fresh SectorDrawable around the level image. Levels outside 1 to 3 hide
	 * the ring.
	 */
	private void syncProgressStatus() {
		if (!isPlayingNow) {
			mProgressBgIv.setVisibility(View.INVISIBLE);
		} else {
			switch (mWatchLevel) {
				case 1:
					mProgressBgIv.setImageResource(R.mipmap.live_rose_progress_1);
					mProgressDrawable = new SectorDrawable(mProgressBgIv.getDrawable());
					mProgressBgIv.setImageDrawable(mProgressDrawable);
					mProgressBgIv.setVisibility(View.VISIBLE);
					break;
				case 2:
					mProgressBgIv.setImageResource(R.mipmap.live_rose_progress_2);
					mProgressDrawable = new SectorDrawable(mProgressBgIv.getDrawable());
					mProgressBgIv.setImageDrawable(mProgressDrawable);
					mProgressBgIv.setVisibility(View.VISIBLE);
					break;
				case 3:
					mProgressBgIv.setImageResource(R.mipmap.live_rose_progress_3);
					mProgressDrawable = new SectorDrawable(mProgressBgIv.getDrawable());
					mProgressBgIv.setImageDrawable(mProgressDrawable);
					mProgressBgIv.setVisibility(View.VISIBLE);
					break;
				default:
					mProgressBgIv.setVisibility(View.INVISIBLE);
					break;
			}
		}
	}

	/**
	 * Sets the plain level image without a SectorDrawable wrapper, so the ring appears full while
	 * the rose is claimable.
	 */
	private void showProgressCompleteStatus() {
		switch (mWatchLevel) {
			case 1:
				mProgressBgIv.setImageResource(R.mipmap.live_rose_progress_1);
				break;
			case 2:
				mProgressBgIv.setImageResource(R.mipmap.live_rose_progress_2);
				break;
			case 3:
				mProgressBgIv.setImageResource(R.mipmap.live_rose_progress_3);
				break;
			default:
				mProgressBgIv.setVisibility(View.INVISIBLE);
				break;
		}
	}

	private View.OnClickListener mRoseBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks run in order: network first, then login, then claim or send depending on
			// isGotStatus.
			if(!Utils.isNetworkConnected(mContext)) {
				Toast.makeText(mContext, R.string.toast_no_network_text, Toast.LENGTH_SHORT).show();
			} else if(! MineDataManager.getInstance(mContext).getMineData().isLogin()) {
				ActivitySwitcher.entryLoginActivity(mContext);
			} else {
				if(isGotStatus) {
					roseGotBtnOnClick();
				} else {
					sendRoseToActor();
				}
			}
		}
	};

	public void sendRoseToActor() {
		GiftDefine.RoseGiftData roseGiftData = GiftDefine.getInstance(mContext).getRoseGiftData();
		if (roseGiftData.currRoseNum <= 0) {
			Toast.makeText(mContext, R.string.chat_sent_rose_failed_with_num_toast, Toast.LENGTH_SHORT).show();
		} else {
			MineData mineData = MineDataManager.getInstance(mContext).getMineData();
			RoomInfo roomInfo = PlayerDataManager.getInstance(mContext).getRoomInfo(mActivityCallback.getRoomId());
			// When no room info is cached for this room, the click does nothing.
			if (roomInfo != null) {
				PlayerDataManager.getInstance(mContext).sendGiftToActor(Integer.parseInt(mActivityCallback.getRoomId()),
						mineData.getMineId(), mineData.getImId(), roomInfo.getShowerInfoData().getVsId(),
						roseGiftData.giftId, 1, null, roseGiftData.giftName, 0L, mRoseSendCallback);
			}
		}
	}
	private PlayerDataManager.SendGiftResultCallback mRoseSendCallback = new PlayerDataManager.SendGiftResultCallback() {
		@Override
		public void sendGiftResult(boolean connectSuccess, boolean balanceEnough, long payCoins, int showerVsId, int giftId, int giftNum, String giftName) {
			if(connectSuccess) {
				// Only a failed connection counts as failure. On success the local count drops by
				// one and the listener path refreshes the label.
				GiftDefine.getInstance(mContext).updateRoseNumber(-1);
				mHandler.sendEmptyMessage(MSG_ROSE_SENT_SUCCESS);
			} else {
				mHandler.sendEmptyMessage(MSG_ROSE_SENT_FAILED);
			}
		}
	};
}
