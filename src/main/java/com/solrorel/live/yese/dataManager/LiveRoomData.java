/*
 * Model for one live room entry: cover, host avatar, level and corner mark images, room name, host
 * details, viewer counts and stream address. The two constructors fill different subsets of
 * fields, so whatever a constructor skips stays null or zero, and callers must not expect every
 * getter to return data. Labels and badges go into lists that both constructors create empty; they
 * are appended one by one after construction. A click sends the room id, the raw watch count and
 * the stream address to the play screen, and the video type decides full screen.
 */
package com.solrorel.live.yese.dataManager;

import android.content.Context;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.ActivitySwitcher;

import java.util.ArrayList;

public class LiveRoomData extends LiveData {
    /**
     * Status codes for mStatus; isPlayingNow tests only for STATUS_LIVING, so STATUS_OUT_LINE or
     * any other value reads as not playing.
     */
    public static final int STATUS_OUT_LINE = 1;
    public static final int STATUS_LIVING = 2;
    private int mStatus;
    private ImageData mImageData;
    private ImageData mActorImageData;
    private ImageData mLeftMarkData;
    private ImageData mRightMarkData;
    private String mRoomName;
    private String mRoomDes;
    private long mStartPlayTime;
    private int mWatchNum;
    private String mLiveRtmp;
    private String mClickAcDes;
    private int mRoomId;
    private int mVshowId;

    private ImageData mLevelImageData;
    private int mShowerLevel;
    private String mShowerName;
    private ArrayList<RoomLabelData> mLabelList;
    private ArrayList<BadgeData> mBadgeList;
    private int mVideoType;
    /**
     * Stays 0 unless setVirtualWatchNum is called; getActualWatchNum subtracts it from mWatchNum.
     */
    private int mVirtualWatchNum;
    private String mShowerIconUrl;
    private String mShowerBirthDay;

    /**
     * Leaves watch count, start time, description, vshow id and click action at 0 or null. This is
     * the only constructor that creates the level image, and here the actor image gets no default
     * resource.
     */
    public LiveRoomData(int status, String showerName, String levelImageUrl, String showerIconUrl,
                        String roomName, String imageUrl, int roomId, int level, int videoType,
                        String rtmp) {
        super(1);
        mStatus = status;
        mShowerName = showerName;
        mShowerIconUrl = showerIconUrl;
        mLevelImageData = new ImageData(levelImageUrl);
        mActorImageData = new ImageData(mShowerIconUrl);
        mRoomName = roomName;
        mImageData = new ImageData(imageUrl);
        // Both constructors give the cover this same default resource.
        mImageData.setDefaultSrcId(R.mipmap.live_room_default);
        mRoomId = roomId;
        mShowerLevel = level;
        mVideoType = videoType;
        mLiveRtmp = rtmp;
        mLabelList = new ArrayList<RoomLabelData>();
        mBadgeList = new ArrayList<BadgeData>();
    }

    /**
     * actorName is stored as the room description, while nickName becomes the host name. No level
     * image is created, so getLevelImageData returns null for rooms built here.
     */
    public LiveRoomData(int status, String imageUrl, int roomId, String roomName, int vshowId,
                        String actorName, int watchNum, long startTime, String nickName,
                        int showerLevel, int videoType, String rtmpUrl, String showerIconUrl,
                        String showerBirthDay, String clickAction) {
        super(1);
        mStatus = status;
        mImageData = new ImageData(imageUrl);
        mImageData.setDefaultSrcId(R.mipmap.live_room_default);
        mRoomName = roomName;
        mRoomDes = actorName;
        mWatchNum = watchNum;
        mStartPlayTime = startTime;
        mClickAcDes = clickAction;
        mRoomId = roomId;
        mVshowId = vshowId;
        mShowerLevel = showerLevel;
        mShowerName = nickName;
        mShowerIconUrl = showerIconUrl;
        mVideoType = videoType;
        mActorImageData = new ImageData(mShowerIconUrl);
        mActorImageData.setDefaultSrcId(R.mipmap.player_actor_logo_default);
        mShowerBirthDay = showerBirthDay;
        // Marks start empty and are attached later through setLeftMarkData and setRightMarkData.
        mLeftMarkData = null;
        mRightMarkData = null;
        mLiveRtmp = rtmpUrl;
        mLabelList = new ArrayList<RoomLabelData>();
        mBadgeList = new ArrayList<BadgeData>();
    }

    /**
     * Passes mWatchNum, the total that still includes any virtual count, rather than
     * getActualWatchNum.
     */
    @Override
    public void onClick(Context context) {
        // video type 1 is played full screen
        ActivitySwitcher.entryPlayActivity(context, false, mVideoType == 1, mRoomId,
                mWatchNum, mLiveRtmp);
    }

    @Override
    public String dataSerialise() {
        String str = null;
        return str;
    }

    /**
     * Null when the object was built by the fuller constructor.
     */
    public ImageData getLevelImageData() {
        return mLevelImageData;
    }

    /**
     * Appends without checks, so duplicates and null entries are kept in insertion order.
     */
    public void addRoomLabel(RoomLabelData data) {
        mLabelList.add(data);
    }

    public void addActorBadge(BadgeData badge) {
        mBadgeList.add(badge);
    }

    /**
     * Returns the internal list itself, so a caller's additions or removals change this room's
     * labels; the same holds for the badge list.
     */
    public ArrayList<RoomLabelData> getRoomLabelList() {
        return mLabelList;
    }

    public ArrayList<BadgeData> getActorBadgeList() {
        return mBadgeList;
    }

    public String getShowerBirthDay() {
        return mShowerBirthDay;
    }

    public int getShowerLevel() {
        return mShowerLevel;
    }

    public String getShowerName() {
        return mShowerName;
    }

    public String getShowerIconUrl() {
        return mShowerIconUrl;
    }

    public boolean isPlayingNow() {
        return mStatus == STATUS_LIVING;
    }

    public int getRoomId() {
        return mRoomId;
    }

    public int getVshowId() {
        return mVshowId;
    }

    /**
     * Replaces any earlier value rather than adding to it, despite the parameter name.
     */
    public void setVirtualWatchNum(int delta) {
        mVirtualWatchNum = delta;
    }

    public int getVirtualWatchNum() {
        return mVirtualWatchNum;
    }

    /**
     * Example: 120 watchers with a virtual count of 20 gives 100. No clamping is done, so a
     * virtual count above the total gives a negative result.
     */
    public int getActualWatchNum() {
        return mWatchNum - mVirtualWatchNum;
    }

    public void setLeftMarkData(ImageData leftMark) {
        mLeftMarkData = leftMark;
    }

    public void setRightMarkData(ImageData rightMark) {
        mRightMarkData = rightMark;
    }

    public ImageData getLeftMarkData() {
        return mLeftMarkData;
    }

    public ImageData getRightMarkData() {
        return mRightMarkData;
    }

    public ImageData getImageData() {
        return mImageData;
    }

    public ImageData getActorImageData() {
        return mActorImageData;
    }

    public String getRoomName() {
        return mRoomName;
    }

    public long getStartPlayTime() {
        return mStartPlayTime;
    }

    public String getRoomDes() {
        return mRoomDes;
    }

    public int getWatchNum() {
        return mWatchNum;
    }


}
