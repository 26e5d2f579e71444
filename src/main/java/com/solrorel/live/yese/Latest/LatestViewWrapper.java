/*
 * Builds one grid cell for a live room. init inflates the item layout, sizes its image and looks
 * up the child views once, and showData fills them from a LiveRoomData each time the cell is
 * bound. The constructor runs init, so a wrapper can be used for showData or getItemView as soon
 * as it exists.
 */
package com.solrorel.live.yese.Latest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.dataManager.LiveRoomData;

public class LatestViewWrapper {
    private Context mContext;
    private ViewGroup mParentView;

    private View mRootView;
    private ImageView mLiveImageIv;
    private TextView mLiveTitleTv;
    private TextView mLiveWatchNumTv;

    private ImageView  mLiveMarkIv;

    public LatestViewWrapper(Context context, ViewGroup parent)
    {
        mContext = context;
        mParentView = parent;
        init();
    }
    
    private void init()
    {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // attachToRoot is false, so the parent only supplies layout parameters; the caller must
        // add getItemView() to a container itself.
        mRootView   = layoutInflater.inflate(R.layout.latest_view_item, mParentView, false);
        Utils.LiveRoomSize liveRoomSize= Utils.getSquareLiveRoomSize(mContext);
        mLiveImageIv = (ImageView)mRootView.findViewById(R.id.latest_image_iv);
        // The new RelativeLayout.LayoutParams carries only a width and height, so any alignment
        // rules the XML gave this image are dropped.
        mLiveImageIv.setLayoutParams(new RelativeLayout.LayoutParams(liveRoomSize.width, liveRoomSize.height));
        mLiveTitleTv = (TextView)mRootView.findViewById(R.id.latest_room_title_tv);
        mLiveWatchNumTv = (TextView)mRootView.findViewById(R.id.latest_room_watch_num_tv);
        mLiveMarkIv = (ImageView)mRootView.findViewById(R.id.latest_room_mark_iv);
    }

    public View getItemView()
    {
        return mRootView;
    }

    public void showData(LiveRoomData liveRoomData)
    {
        mLiveTitleTv.setText(liveRoomData.getRoomName());
        mLiveWatchNumTv.setText(Long.toString(liveRoomData.getWatchNum()));
        // GONE rather than INVISIBLE, so the mark takes no space for rooms not playing. Both
        // branches are needed because a cell can be bound again to a different room.
        if(liveRoomData.isPlayingNow()) {
            mLiveMarkIv.setVisibility(View.VISIBLE);
        }
        else {
            mLiveMarkIv.setVisibility(View.GONE);
        }
        liveRoomData.getImageData().showImageToView(mContext, mLiveImageIv);
        // The click event is set on the whole cell, not just the image.
        liveRoomData.setDataClickEvent(mRootView);

    }
}
