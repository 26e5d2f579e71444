/*
 * Lays out one list row holding two live rooms side by side with equal weight, with a small gap
 * between them and above and below. showLiveRooms binds a LiveRoomLineData to the row. The right
 * room is hidden when the row has only one room.
 */
package com.solrorel.live.yese.main;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.solrorel.live.yese.common.LiveRoomView;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.main.data.LiveRoomLineData;

public class LiveRoomLineView extends LinearLayout {

    private LiveRoomView mLeftRoomView;
    private LiveRoomView mRightRoomView;

    public LiveRoomLineView(Context context, int width) {
        super(context);
        init(width);
    }

    public void showLiveRooms(LiveRoomLineData lineData) {
        mLeftRoomView.showData(lineData.getLeftData());
        if (lineData.getRightData() != null) {
            mRightRoomView.showData(lineData.getRightData());
            mRightRoomView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the right room's space, so a lone left room stays
            // at half the width instead of stretching.
            mRightRoomView.setVisibility(View.INVISIBLE);
        }
    }

    private void init(int width) {
        // Each room gets half of this gap on its inner side, so the two halves meet as one full
        // gap. For example, 5dp at density 2 is 10px, giving 5px of padding on each room.
        int intervalPx = Utils.dipToPx(getContext(), 5.0f);
        int intervalHPx = Utils.dipToPx(getContext(), 5.0f);

        // 计算出合适的直播房间的宽高
        final Utils.LiveRoomSize liveRoomSize = Utils.getMainLiveRoomSize(getContext());

        // Half the vertical gap sits above and half below each row, so two adjacent rows are a
        // full gap apart.
        setPadding(0, intervalHPx / 2, 0, intervalHPx / 2);
        // AbsListView.LayoutParams are used because the row is placed directly into the ListView
        // at the width passed in.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, AbsListView.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        setOrientation(HORIZONTAL);

        // 添加左右两边的房间窗口
        mLeftRoomView = new LiveRoomView(getContext(), liveRoomSize.width, liveRoomSize.height, false);
        mLeftRoomView.setPadding(0, 0, intervalPx / 2, 0);
        mRightRoomView = new LiveRoomView(getContext(), liveRoomSize.width, liveRoomSize.height, false);
        mRightRoomView.setPadding(intervalPx / 2, 0, 0, 0);

        // Zero width with weight 1 on both rooms splits the row's width evenly. One params object
        // is shared by both rooms since neither changes it.
        LinearLayout.LayoutParams roomViewLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        roomViewLp.weight = 1;

        addView(mLeftRoomView, roomViewLp);
        addView(mRightRoomView, roomViewLp);
    }
}
