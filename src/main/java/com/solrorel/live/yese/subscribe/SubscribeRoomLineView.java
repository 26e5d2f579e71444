/*
 * One list row holding two equal-width LiveRoomView cells side by side, sized from
 * Utils.getSubscribeLiveRoomSize. The row width is fixed at construction from the caller's value.
 * showSubscribeRooms always fills the left cell and shows the right cell only when the line data
 * has a right item, so a line with a single room leaves an empty gap of the same width.
 */
package com.solrorel.live.yese.subscribe;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.solrorel.live.yese.common.LiveRoomView;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.subscribe.data.SubscribeRoomLineData;

public class SubscribeRoomLineView extends LinearLayout {
	private LiveRoomView mLeftRoomView;
	private LiveRoomView mRightRoomView;
	
	public SubscribeRoomLineView(Context context, int width) {
		super(context);
		init(width);
	}
	
	public void showSubscribeRooms(SubscribeRoomLineData lineData) {
		mLeftRoomView.showData(lineData.getLeftData());
		if(lineData.getRightData() != null) {
			mRightRoomView.showData(lineData.getRightData());
			mRightRoomView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the space, so the left cell stays at half the row
			// width.
			mRightRoomView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void init(int width) {
		int intervalPx = Utils.dipToPx(getContext(), 5.0F);
		int intervalHPx = Utils.dipToPx(getContext(), 5.0F);
		
		Utils.LiveRoomSize liveRoomSize = Utils.getSubscribeLiveRoomSize(getContext());
		
		setPadding(0, intervalHPx / 2, 0, intervalHPx / 2);
		
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width,
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		setOrientation(LinearLayout.HORIZONTAL);
		
		mLeftRoomView = new LiveRoomView(getContext(), liveRoomSize.width, liveRoomSize.height, true);
		// Outer edges get a full gap and inner edges a half gap: with a 10 px gap that is 10 px at
		// each edge and 5 + 5 = 10 px between the cells.
		mLeftRoomView.setPadding(intervalPx, 0, intervalPx / 2, 0);
		
		mRightRoomView = new LiveRoomView(getContext(), liveRoomSize.width, liveRoomSize.height, true);
		mRightRoomView.setPadding(intervalPx / 2, 0, intervalPx, 0);
		
		// Both cells share one params object, and width 0 with weight 1 splits the row evenly
		// between them.
		LinearLayout.LayoutParams roomViewLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		roomViewLp.weight = 1;
		addView(mLeftRoomView, roomViewLp);
		addView(mRightRoomView, roomViewLp);
	}
}
