/*
 * Builds and drives an IjkVideoView that plays a live stream inside a given FrameLayout, with a
 * cover layer stacked above it. The cover shows a spinning waiting icon, pause, end or error text,
 * and black bands. The constructor adds the video view, sized to the whole container or as a 4:3
 * band under a top strip, then the matching cover and the player listeners. It may then ask before
 * playing on mobile data. startPlayLive stores the path and starts playback. Player info events
 * switch the cover between buffering and started, errors retry up to five times, and completion or
 * closing the room shows the end cover and tells the activity callback.
 */
package com.solrorel.live.yese.live.viewWrapper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.VshowApp;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.live.LiveActivity;
import com.solrorel.live.yese.storage.ConfigureStorage;

import tcking.github.com.giraffeplayer.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayViewWrapper {

	/**
	 * Height in dp of the top strip above the video when not fullscreen; initCoverView uses it
	 * too, so the cover lines up with the video.
	 */
	private static final int MARGIN_TOP_DP = 100;

	private Context mContext;
	/**
	 * The trimmed stream path set by startPlayLive, read again by the dialog's button and the
	 * error listener to restart playback; empty means there is nothing to replay.
	 */
	private volatile String mRtmpPath;
	private boolean isFullscreen;
	/**
	 * Counts the replays made by the error listener and is compared against 5.
	 */
	private int mErrorCount;
	/**
	 * Wall-clock time taken when this wrapper is built.
	 */
	private long mEntryPlayerViewTime;
	/**
	 * Set when buffering ends.
	 */
	private long mStartPlayerViewTime;
	private FrameLayout mContainer;
	private IjkVideoView mIjkVideoView;
	private LiveActivity.LiveActivityCallback mActivityCallback;
	private LinearLayout mCoverLayout;
	private View mCoverTopView;
	private TextView mCoverTextView;
	private ImageView mAnimCoverIv;
	private RelativeLayout mCoverRelativeLayout;
	private View mCoverBottomView;
	private Animation mAnimation;

	/**
	 * The cover is added after the video view, so FrameLayout draws it on top of the video.
	 */
	public PlayViewWrapper(Context context, final FrameLayout container, LiveActivity.LiveActivityCallback activityCallback, boolean fullscreen) {
		this.mContext = context;
		this.mContainer = container;
		this.isFullscreen = fullscreen;
		this.mActivityCallback = activityCallback;
		this.mErrorCount = 0;

		this.mAnimation = AnimationUtils.loadAnimation(this.mContext, R.anim.waiting_play_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		this.mAnimation.setInterpolator(lin);

		this.mIjkVideoView = new IjkVideoView(this.mContext);
		if (this.isFullscreen) {
			FrameLayout.LayoutParams videoViewLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			this.mContainer.addView(mIjkVideoView, videoViewLp);
		} else {
			int winWidth = Utils.getWindowWidth(mContext);
			int marginTop = Utils.dipToPx(mContext, MARGIN_TOP_DP);
			// Gives a 4:3 band: a 1080 px wide window yields 3*1080/4 = 810 px, and integer
			// division drops any fraction.
			int height = 3 * winWidth / 4;
			LinearLayout linearLayout = new LinearLayout(mContext);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			this.mContainer.addView(linearLayout);
			View view = new View(mContext);
			view.setBackgroundResource(R.drawable.live_play_top_bg);
			LinearLayout.LayoutParams topBgViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, marginTop);
			linearLayout.addView(view, topBgViewLp);
			LinearLayout.LayoutParams videoViewLp = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
			linearLayout.addView(mIjkVideoView, videoViewLp);
			view = new View(mContext);
			view.setBackgroundResource(R.drawable.live_play_bottom_bg);
			// A height of 0 with weight 1 makes the bottom strip fill whatever height is left
			// below the top strip and the video.
			LinearLayout.LayoutParams bottomBgViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			bottomBgViewLp.weight = 1;
			linearLayout.addView(view, bottomBgViewLp);
		}

		this.mEntryPlayerViewTime = System.currentTimeMillis();
		initVideoViewListener();
		initCoverView();

		// Asks only when connected but not on Wi-Fi, and only while the app-wide flag is unset;
		// agreeing sets the flag, so later players skip the question.
		if ((!Utils.isWifiConnected(mContext)) && (Utils.isNetworkConnected(mContext)) && (!VshowApp.isPlayLiveOnGprs)) {
			showNetDialog();
		}
	}

	/**
	 * Copies the video layout: top strip, 4:3 band and weighted bottom strip. The strips start
	 * INVISIBLE, keeping their space, and become visible only in the fullscreen end and error
	 * states. The text and the 48 dp icon are both centred in the band.
	 */
	private void initCoverView() {
		int winWidth = Utils.getWindowWidth(mContext);
		int marginTop = Utils.dipToPx(mContext, MARGIN_TOP_DP);
		int height = 3 * winWidth / 4;

		mCoverLayout = new LinearLayout(mContext);
		mCoverLayout.setOrientation(LinearLayout.VERTICAL);
		mCoverLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mContainer.addView(mCoverLayout);

		mCoverTopView = new View(mContext);
		mCoverTopView.setVisibility(View.INVISIBLE);
		mCoverTopView.setBackgroundResource(R.drawable.live_play_top_bg);
		LinearLayout.LayoutParams topBgViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, marginTop);
		mCoverLayout.addView(mCoverTopView, topBgViewLp);

		mCoverRelativeLayout = new RelativeLayout(mContext);
		LinearLayout.LayoutParams coverRelativeLayoutLp = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
		mCoverLayout.addView(mCoverRelativeLayout, coverRelativeLayoutLp);

		mCoverTextView = new TextView(mContext);
		mCoverTextView.setGravity(Gravity.CENTER);
		mCoverTextView.setTextColor(mContext.getResources().getColor(android.R.color.white));
		mCoverTextView.setShadowLayer(1, 2, 2, Color.BLACK);
		RelativeLayout.LayoutParams coverTextViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		coverTextViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mCoverRelativeLayout.addView(mCoverTextView, coverTextViewLp);

		mAnimCoverIv = new ImageView(mContext);
		mAnimCoverIv.setScaleType(ImageView.ScaleType.FIT_XY);
		mAnimCoverIv.setImageResource(R.mipmap.play_waiting_icon);
		int animCoverIvHeight = Utils.dipToPx(mContext, 48);
		RelativeLayout.LayoutParams animCoverIvLp = new RelativeLayout.LayoutParams(animCoverIvHeight, animCoverIvHeight);
		animCoverIvLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mCoverRelativeLayout.addView(mAnimCoverIv, animCoverIvLp);

		mCoverBottomView = new View(mContext);
		mCoverBottomView.setVisibility(View.INVISIBLE);
		mCoverBottomView.setBackgroundResource(R.drawable.live_play_bottom_bg);
		LinearLayout.LayoutParams bottomBgViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		bottomBgViewLp.weight = 1;
		mCoverLayout.addView(mCoverBottomView, bottomBgViewLp);

		startWaitingAnimation();
	}

	private void showNetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
		// The dialog can't be cancelled, so the user must choose; the positive button closes the
		// activity through the callback.
		builder.setMessage(this.mContext.getResources().getString(R.string.player_dialog_message)).setCancelable(false).setPositiveButton(this.mContext.getResources().getString(R.string.player_dialog_positbtn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				PlayViewWrapper.this.mActivityCallback.finishActivity();
			}
		}).setNegativeButton(this.mContext.getResources().getString(R.string.player_dialog_negativebtn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Sets the app-wide flag, then starts playback only if a path is already known and
				// the player isn't playing, so playback that is already running is not restarted.
				VshowApp.isPlayLiveOnGprs = true;
				if ((!TextUtils.isEmpty(PlayViewWrapper.this.mRtmpPath)) && (!PlayViewWrapper.this.mIjkVideoView.isPlaying())) {
					PlayViewWrapper.this.mIjkVideoView.setVideoPath(PlayViewWrapper.this.mRtmpPath, ConfigureStorage.getHardDecodeStatus(PlayViewWrapper.this.mContext));
					PlayViewWrapper.this.mIjkVideoView.start();
				}
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Hides the icon with GONE and stops its rotation; startWaitingAnimation undoes both.
	 */
	private void stopWaitingAnimation() {
		if (mAnimation != null) {
			mAnimCoverIv.setVisibility(View.GONE);
			mAnimCoverIv.clearAnimation();
		}
	}

	private void startWaitingAnimation() {
		mAnimCoverIv.setVisibility(View.VISIBLE);
		mAnimCoverIv.startAnimation(mAnimation);
	}

	private void setPlayVolume(int volume) {
		this.mIjkVideoView.setVolume(volume);
	}

	public void resumePlay() {
		this.mIjkVideoView.start();
	}

	public void pausePlay() {
		this.mIjkVideoView.pause();
	}

	/**
	 * A null or empty path goes straight to the end cover and the playEnd callback. Otherwise the
	 * trimmed path is stored even when offline or already playing, so later retries can use it.
	 * Playback starts only with a network connection and an idle player, and the hard-decode
	 * setting comes from ConfigureStorage.
	 */
	public void startPlayLive(String rtmpPath) {
		if (TextUtils.isEmpty(rtmpPath)) {
			playEnd();
		} else {
			this.mRtmpPath = rtmpPath.trim();
			if ((Utils.isNetworkConnected(this.mContext)) && (!this.mIjkVideoView.isPlaying())) {
				this.mIjkVideoView.setVideoPath(this.mRtmpPath, ConfigureStorage.getHardDecodeStatus(this.mContext));
				this.mIjkVideoView.start();
			}
		}
	}

	public void stopPlayLive() {
		this.mIjkVideoView.stopPlayback();
	}

	public void onCloseRoom() {
		playEnd();
	}

	/**
	 * Shows or hides only the pause text; the animation, strips and band colour are left as they
	 * are.
	 */
	public void onAFKMsg(boolean isBack) {
		if (isBack) {
			this.mCoverTextView.setVisibility(View.INVISIBLE);
		} else {
			this.mCoverTextView.setText(R.string.live_play_pause_cover_text);
			this.mCoverTextView.setVisibility(View.VISIBLE);
		}
	}

	private void initVideoViewListener() {
		this.mIjkVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			public void onCompletion(IMediaPlayer mp) {
				PlayViewWrapper.this.playEnd();
			}
		});
		this.mIjkVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				// While fewer than 5 replays have run, the network is up and a path is known, it
				// counts one more and calls startPlayLive again. The sixth error, or any error
				// while offline, shows the error cover. Returning true reports the error to the
				// player as handled.
				if ((PlayViewWrapper.this.mErrorCount < 5) && (Utils.isNetworkConnected(PlayViewWrapper.this.mContext)) && (!TextUtils.isEmpty(PlayViewWrapper.this.mRtmpPath))) {
					PlayViewWrapper.this.mErrorCount++;
					PlayViewWrapper.this.startPlayLive(PlayViewWrapper.this.mRtmpPath);
				} else {
					PlayViewWrapper.this.playError();
				}
				return true;
			}
		});
		this.mIjkVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				// Buffering start shows the waiting state; buffering end and the first rendered
				// frame both switch to the started state. Returning false leaves the event
				// unhandled here.
				switch (what) {
					case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
						PlayViewWrapper.this.showBufferringStatus();
						break;
					case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
						PlayViewWrapper.this.playStarted();
						PlayViewWrapper.this.mStartPlayerViewTime = SystemClock.currentThreadTimeMillis();
						long diffTime = PlayViewWrapper.this.mStartPlayerViewTime - PlayViewWrapper.this.mEntryPlayerViewTime;
						break;
					case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
						PlayViewWrapper.this.playStarted();
						break;
				}
				return false;
			}
		});
		this.mIjkVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer iMediaPlayer) {
			}
		});
	}

	/**
	 * Runs for completion, an empty path and onCloseRoom. Only in fullscreen are the cover strips
	 * shown to frame the text; otherwise the layout built around the video already has its own
	 * strips. It ends with the activity callback and stops the spinner.
	 */
	private void playEnd() {
		if (isFullscreen) {
			mCoverTopView.setVisibility(View.VISIBLE);
			mCoverBottomView.setVisibility(View.VISIBLE);
		}
		mCoverTextView.setText(R.string.live_play_end_cover_text);
		mCoverTextView.setVisibility(View.VISIBLE);
		mCoverRelativeLayout.setBackgroundColor(Color.BLACK);
		mActivityCallback.playEnd();
		stopWaitingAnimation();
	}

	/**
	 * Same cover as playEnd but with the error text, and the activity callback is not told.
	 */
	private void playError() {
		if (isFullscreen) {
			mCoverTopView.setVisibility(View.VISIBLE);
			mCoverBottomView.setVisibility(View.VISIBLE);
		}
		mCoverTextView.setText(R.string.live_play_error_cover_text);
		mCoverTextView.setVisibility(View.VISIBLE);
		mCoverRelativeLayout.setBackgroundColor(Color.BLACK);
		stopWaitingAnimation();
	}

	/**
	 * Clears the text, the strips and the band colour so the video shows through behind the
	 * spinning icon.
	 */
	private void showBufferringStatus() {
		startWaitingAnimation();
		mCoverRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
		mCoverTextView.setVisibility(View.GONE);
		mCoverTopView.setVisibility(View.INVISIBLE);
		mCoverBottomView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Can run more than once per stream, because both buffering end and the first rendered frame
	 * call it, so playStart on the callback may fire repeatedly.
	 */
	private void playStarted() {
		stopWaitingAnimation();
		mCoverTextView.setVisibility(View.GONE);
		mCoverRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
		mActivityCallback.playStart();
		mCoverTopView.setVisibility(View.INVISIBLE);
		mCoverBottomView.setVisibility(View.INVISIBLE);
	}
}
