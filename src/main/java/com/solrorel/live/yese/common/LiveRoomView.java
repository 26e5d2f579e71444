/*
 * The view is built entirely in code: a vertical LinearLayout holding one FrameLayout of the given
 * size. In that frame the image fills the space, the live mark sits at the top-right corner and a
 * translucent info strip lies along the bottom. The constructor fixes whether the streamer's name
 * or the room's name is shown. showData fills the views from a LiveRoomData and hands this view to
 * it as the click target.
 */
package com.solrorel.live.yese.common;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.dataManager.LiveRoomData;

/**
 * One room cell of a two-room row: the room image (width x height) with the live mark and, along
 * its bottom, the name and the watch count. Subscribe rows name the streamer followed, home rows
 * the room. A tap opens the room.
 */
public class LiveRoomView extends LinearLayout {

    /**
     * Final and chosen once in the constructor, so one cell is never switched between row kinds.
     */
    private final boolean mIsSubscribeRoom;

    private ImageView mImageIv;
    private ImageView mLiveMarkIv;
    private TextView mNameTv;
    private TextView mWatchNumTv;

    public LiveRoomView(Context context, int width, int height, boolean isSubscribeRoom) {
        super(context);
        mIsSubscribeRoom = isSubscribeRoom;
        init(width, height);
    }

    private void init(int width, int height) {
        setOrientation(VERTICAL);
        FrameLayout imageLayout = new FrameLayout(getContext());
        // The frame takes the exact pixel size from the caller, for example from
        // Utils.getMainLiveRoomSize; the strip and the mark overlay it rather than adding height.
        addView(imageLayout, new LayoutParams(width, height));

        mImageIv = new ImageView(getContext());
        mImageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageLayout.addView(mImageIv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // This 4 dp value serves as both the mark's margins and the strip's padding.
        int margin = Utils.dipToPx(getContext(), 4.0f);
        mLiveMarkIv = new ImageView(getContext());
        mLiveMarkIv.setImageResource(R.drawable.home_live_mark);
        FrameLayout.LayoutParams markLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        markLp.setMargins(margin, margin, margin, margin);
        imageLayout.addView(mLiveMarkIv, markLp);

        LinearLayout infoLayout = new LinearLayout(getContext());
        infoLayout.setOrientation(HORIZONTAL);
        infoLayout.setPadding(margin, margin, margin, margin);
        infoLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_translate_transparent));
        imageLayout.addView(infoLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mNameTv = newWhiteText();
        mNameTv.setSingleLine();
        mNameTv.setEllipsize(TextUtils.TruncateAt.END);
        // Weight 1 with width 0 gives the name all the space the watch count leaves. The
        // single-line ellipsis cuts a long name instead of pushing the count out.
        infoLayout.addView(mNameTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mWatchNumTv = newWhiteText();
        infoLayout.addView(mWatchNumTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView newWhiteText() {
        TextView textView = new TextView(getContext());
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(12);
        return textView;
    }

    /**
     * Every field is set on each call, so a reused cell keeps nothing of the previous room.
     */
    public void showData(LiveRoomData liveRoomData) {
        mNameTv.setText(mIsSubscribeRoom ? liveRoomData.getShowerName() : liveRoomData.getRoomName());
        mWatchNumTv.setText(Long.toString(liveRoomData.getWatchNum()));
        // GONE rather than INVISIBLE: the mark is an overlay in a FrameLayout, so hiding it moves
        // nothing else.
        mLiveMarkIv.setVisibility(liveRoomData.isPlayingNow() ? View.VISIBLE : View.GONE);
        liveRoomData.getImageData().showImageToView(getContext(), mImageIv);
        liveRoomData.setDataClickEvent(this);
    }
}
