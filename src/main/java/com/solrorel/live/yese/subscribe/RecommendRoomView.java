/*
 * Builds one recommendation row in code. On the left is a cover image at four fifths of the
 * subscribe room size, and an inflated description layout fills the rest of the row with title,
 * name and level, viewer count and play time. init creates the views once, and showRecommendRoom
 * fills them from a RecommendData, so a recycled row can be filled again with other data.
 * getPlayTimeStr picks the play time text from whether the room is live and how long ago it
 * started.
 */
package com.solrorel.live.yese.subscribe;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.subscribe.data.RecommendData;

public class RecommendRoomView extends LinearLayout {
	private final Context mContext;

	private ImageView mImageView;
	private TextView mNameLevelTv;
	private TextView mPlayTimeTv;
	private TextView mRoomTitleTv;
	private TextView mWatchNumTv;

	public RecommendRoomView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		int interval = Utils.dipToPx(getContext(), 5.0F);
		int intervalHPx = Utils.dipToPx(getContext(), 5.0F);

		Utils.LiveRoomSize norLiveRoomSize = Utils.getSubscribeLiveRoomSize(getContext());
		
		// Multiplying before dividing keeps precision in integer math: a width of 303 gives
		// 303*4/5 = 242.
		int roomWidth = norLiveRoomSize.width * 4 / 5;
		int roomHeight = norLiveRoomSize.height * 4 / 5;

		// The row height is the image height plus one vertical gap, which the padding below splits
		// half above and half below.
		AbsListView.LayoutParams rootLp = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, roomHeight + intervalHPx);
		setLayoutParams(rootLp);
		setPadding(interval, intervalHPx / 2, interval, intervalHPx / 2);
		setOrientation(LinearLayout.HORIZONTAL);

		RelativeLayout imageRLayout = new RelativeLayout(getContext());
		LayoutParams imageRLLp = new LayoutParams(roomWidth,
				roomHeight);

		mImageView = new ImageView(getContext());
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageRLayout.addView(mImageView, imageLp);
		addView(imageRLayout, imageRLLp);

		// Inflated with a null parent, so the root's XML layout params are dropped and the ones
		// built below apply instead.
		LinearLayout desInfoLLayout = (LinearLayout) LayoutInflater.from(
				getContext()).inflate(R.layout.recommend_room_des, null, false);
		// A width of 0 with weight 1 gives the description all the horizontal space left after the
		// image and the margins.
		LayoutParams desInfoLLLp = new LayoutParams(0,
				roomHeight);
		desInfoLLLp.setMargins(interval, 0, interval, 0);
		desInfoLLLp.weight = 1;
		addView(desInfoLLayout, desInfoLLLp);
		mRoomTitleTv = (TextView) desInfoLLayout
				.findViewById(R.id.recommend_room_des_title_tv);
		mNameLevelTv = (TextView) desInfoLLayout
				.findViewById(R.id.recommend_room_actor_name_lv_tv);
		mWatchNumTv = (TextView) desInfoLLayout
				.findViewById(R.id.recommend_room_des_viewer_num_tv);
		mPlayTimeTv = (TextView) desInfoLLayout
				.findViewById(R.id.recommend_room_play_time_tv);
	}

	public void showRecommendRoom(RecommendData recommendData) {
		recommendData.getImageData().showImageToView(getContext(), mImageView);
		// Hands the row to the data object, which sets up what happens when the row is clicked.
		recommendData.setDataClickEvent(this);
		mNameLevelTv.setText(recommendData.getShowerNameLevel());
		mPlayTimeTv.setText(getPlayTimeStr(recommendData.isPlayingNow(),
				recommendData.getStartPlayTime()));
		mRoomTitleTv.setText(recommendData.getRoomTitle());
		mWatchNumTv.setText(Integer.toString(recommendData.getWatchNum()));
	}

	private String getPlayTimeStr(boolean isPlaying, long startMillis) {
		String timeStr;
		if(!isPlaying) {
			timeStr = getResources().getString(R.string.live_play_time_out_line);
		} else {
			// Elapsed minutes are truncated. A start time in the future gives a negative value,
			// which falls into the <= 0 branch.
			int playMinutes = (int) ((System.currentTimeMillis() - startMillis) / (1000 * 60));
			if(playMinutes <= 0) {
				timeStr = getResources().getString(R.string.live_play_time_playing);
			} else if(playMinutes < 60) {
				timeStr = String.format(getResources().getString(R.string.live_play_time_minutes),
						playMinutes);
			} else {
				// Hours are truncated, so 125 minutes shows as 2 hours and the remainder is
				// dropped.
				int hours = playMinutes / 60;
				timeStr = String.format(getResources().getString(R.string.live_play_time_hour),
						hours);
			}
		}
		return timeStr;
	}

}
