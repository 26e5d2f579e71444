/*
 * Wraps one full-width live-room list item. The constructor inflates the layout and looks up its
 * views once, fixing the cover image size from Utils. showData can then be called again for each
 * room the row displays. ListView recycling relies on that, because the wrapper is stored as the
 * row's tag and rebound each time the row is reused.
 */
package com.solrorel.live.yese.main;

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

public class LargeLiveViewWrapper {

    private Context mContext;
    private ViewGroup mParentView;
    private View mRootView;

    private ImageView mLiveImageIv;     // 直播间大图
    private TextView mLiveTitleTv;      // 直播间标题
    private TextView mLiveContentTv;    // 直播间内容
    private TextView mLiveWatchNumTv;   // 观看人数
    private ImageView mLiveMarkIv;      // 直播标志
    private ImageView mActorIv;      // 演员小照

    public LargeLiveViewWrapper(Context context, ViewGroup parent) {
        mContext = context;
        mParentView = parent;
        init();
    }
    
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with attachToRoot false: the caller's ListView adds the row itself, while the
        // parent still supplies the layout params.
        mRootView = inflater.inflate(R.layout.main_large_live_item, mParentView, false);

        // 基础数据
        Utils.LiveRoomSize liveRoomSize = Utils.getLargeMainLiveRoomSize(mContext);

        // 图像
        mLiveImageIv = (ImageView)mRootView.findViewById(R.id.live_large_room_image_iv);
        // Replaces the layout params from XML with a fixed width and height computed for the
        // current screen. This keeps the cover at the same size in every row.
        mLiveImageIv.setLayoutParams(new RelativeLayout.LayoutParams(liveRoomSize.width, liveRoomSize.height));

        // 标题
        mLiveTitleTv = (TextView)mRootView.findViewById(R.id.live_large_room_title_tv);

        // 内容
        mLiveContentTv = (TextView)mRootView.findViewById(R.id.live_large_room_content_tv);

        // 观看人数
        mLiveWatchNumTv = (TextView)mRootView.findViewById(R.id.live_large_room_watch_num_tv);

        // 直播标志
        mLiveMarkIv = (ImageView)mRootView.findViewById(R.id.live_large_room_mark_iv);

        // 演员小图像
        mActorIv = (ImageView)mRootView.findViewById(R.id.live_large_room_actor_iv);
    }

    public View getItemView() {
        return mRootView;
    }

    /**
     * Every field is set on each call, including the visibility of the live mark. A recycled row
     * therefore never keeps state from the room it showed before.
     */
    public void showData(LiveRoomData liveRoomData) {
        mLiveTitleTv.setText(liveRoomData.getShowerName());
        // The count is shown as a plain number with no grouping, so a value of 12345 appears as
        // "12345".
        mLiveWatchNumTv.setText(Long.toString(liveRoomData.getWatchNum()));
        mLiveContentTv.setText(liveRoomData.getRoomName());
        if (liveRoomData.isPlayingNow()) {
            mLiveMarkIv.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE lets the surrounding layout close the gap when the room
            // is not live.
            mLiveMarkIv.setVisibility(View.GONE);
        }

        // 显示直播间图像
        liveRoomData.getImageData().showImageToView(mContext, mLiveImageIv);
        // 设置点击事件
        liveRoomData.setDataClickEvent(mRootView);
        // 显示演员图片
        liveRoomData.getActorImageData().showImageToView(mContext, mActorIv);
    }
}
