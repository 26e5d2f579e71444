/*
 * Describes one live room: stream address, notes, room id, status, viewer count, the host's
 * ShowerInfoData, cover image, title, actor name and level, and video type. All of these are set
 * by the constructor and have only getters. The badge list is the one part that changes: it starts
 * empty and grows through addBadge.
 */
package com.solrorel.live.yese.player.data;

import com.solrorel.live.yese.dataManager.BadgeData;

import java.util.ArrayList;

public class RoomInfo {
    private ShowerInfoData mShowerInfoData;
    private ArrayList<BadgeData> mBadgeDatas;
    private String mRtmp;
    private String mNotes;
    private int mRoomId;
    private int mStatus;
    private int mViewerNum;
    private String coverImagePath;
    private String roomTitle;
    private String actorName;
    private int actorLevel;
    private final int mVideoType;

    public String getCoverImagePath() {
        return coverImagePath;
    }

    public String getRoomTitle() {
        return roomTitle;
    }

    public String getActorName() {
        return actorName;
    }

    public int getActorLevel() {
        return actorLevel;
    }

    public int getVideoType() {
        return mVideoType;
    }

    public RoomInfo(String rtmp, int roomId, int status, String notes, int viewerNum, ShowerInfoData showerInfoData, String coverImagePath, String roomTitle, String actorName, int actorLevel, int videoType) {
        mRtmp = rtmp;
        mNotes = notes;
        mRoomId = roomId;
        mStatus = status;
        mViewerNum = viewerNum;
        mShowerInfoData = showerInfoData;
        // A new list for each room. Badges are never passed to the constructor, only appended
        // later.
        mBadgeDatas = new ArrayList<BadgeData>();
        this.coverImagePath = coverImagePath;
        this.roomTitle = roomTitle;
        this.actorName = actorName;
        this.actorLevel = actorLevel;
        mVideoType = videoType;
    }

    public String getRtmp() {
        return mRtmp;
    }

    public String getNotes() {
        return mNotes;
    }

    public int getRoomId() {
        return mRoomId;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getViewerNum() {
        return mViewerNum;
    }

    public ShowerInfoData getShowerInfoData() {
        return mShowerInfoData;
    }

    /**
     * Appends without checking for duplicates or null, so adding the same badge twice stores it
     * twice.
     */
    public void addBadge(BadgeData badgeData){
        mBadgeDatas.add(badgeData);
    }

    /**
     * Returns the internal list itself, so callers that modify it change this room's badges.
     */
    public ArrayList<BadgeData> getBadge(){
        return mBadgeDatas;
    }

    /**
     * Prints only the first seven fields. Cover, title, actor name and level, and video type are
     * left out of the text.
     */
    @Override
    public String toString() {
        return "RoomInfo{" +
                "mShowerInfoData=" + mShowerInfoData +
                ", mBadgeDatas=" + mBadgeDatas +
                ", mRtmp='" + mRtmp + '\'' +
                ", mNotes='" + mNotes + '\'' +
                ", mRoomId=" + mRoomId +
                ", mStatus=" + mStatus +
                ", mViewerNum=" + mViewerNum +
                '}';
    }
}
