/*
 * Builds one search-result row from the search_view_item layout and fills it from a LiveRoomData.
 * The constructor inflates the row and looks up its child views once; getItemView returns the row
 * root for display, and showData binds a room's avatar, level badge, name, live marker, room title
 * and click event onto those views.
 */
package com.solrorel.live.yese.search.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.dataManager.LiveRoomData;

public class SearchViewWrapper {
    private Context mContext;
    private ViewGroup mParentView;
    private View mRootView;
    private ImageView mAvatarIv;
    private ImageView mLevelIV;
    private TextView mTitleTv;
    private TextView misLivingTv;
    private TextView mContentTv;
    private ImageView mAddSubscribeIv;


    public SearchViewWrapper(Context context, ViewGroup parent) {
        mContext = context;
        mParentView = parent;
        init();
    }


    private void init() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Not attached to the parent; the caller that adds the row places it, and the parent's
        // layout params still apply.
        mRootView = inflater.inflate(R.layout.search_view_item, mParentView, false);
        mAvatarIv = (ImageView) mRootView.findViewById(R.id.search_avatar_iv);
        mLevelIV = (ImageView) mRootView.findViewById(R.id.search_level_iv);
        mTitleTv = (TextView) mRootView.findViewById(R.id.search_title_tv);
        misLivingTv = (TextView) mRootView.findViewById(R.id.search_is_living_tv);
        mContentTv = (TextView) mRootView.findViewById(R.id.search_content_tv);
    }

    public View getItemView() {
        return mRootView;
    }

    /**
     * Image loading is handed to each image-data object along with this wrapper's context.
     */
    public void showData(LiveRoomData liveRoomData) {
        liveRoomData.getActorImageData().showImageToView(mContext,mAvatarIv);
        mTitleTv.setText(liveRoomData.getShowerName());
        liveRoomData.getLevelImageData().showImageToView(mContext,mLevelIV);
        // GONE rather than INVISIBLE, so the live marker takes no space for rooms not currently
        // playing.
        if (liveRoomData.isPlayingNow()) {
            misLivingTv.setVisibility(View.VISIBLE);
        } else {
            misLivingTv.setVisibility(View.GONE);
        }
        mContentTv.setText(liveRoomData.getRoomName());
        // The click event goes on the row root, so a tap anywhere in the row triggers it.
        liveRoomData.setDataClickEvent(mRootView);
    }

}
