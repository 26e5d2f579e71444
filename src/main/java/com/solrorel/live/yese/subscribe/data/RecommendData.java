/*
 * Wraps a LiveRoomData as a recommendation entry. Most getters forward straight to the wrapped
 * room, the label text is built once in the constructor, and clicks are handed to the room's own
 * onClick.
 */
package com.solrorel.live.yese.subscribe.data;

import android.content.Context;

import com.solrorel.live.yese.dataManager.ImageData;
import com.solrorel.live.yese.dataManager.LiveData;
import com.solrorel.live.yese.dataManager.LiveRoomData;
import com.solrorel.live.yese.dataManager.RoomLabelData;

import java.util.ArrayList;

/**
 * 推荐数据类
 */
public class RecommendData extends LiveData {

    private LiveRoomData mLiveRoomData;

    private String mLiveFlag;

    public RecommendData(LiveRoomData liveRoomData) {
        // Passes 1 to LiveData, the same value as SubscribeDataManager.TYPE_RECOMMEND_LIVE.
        super(1);
        this.mLiveRoomData = liveRoomData;
        StringBuffer sb = new StringBuffer();
        ArrayList<RoomLabelData> roomLabelDatas = mLiveRoomData.getRoomLabelList();
        // Joins label names with two spaces and no leading separator, e.g. labels A, B, C give "A
        // B  C", and no labels give an empty string; labels added to the room later are not
        // reflected.
        for (int i = 0; i < roomLabelDatas.size(); i++){
            if (i > 0) {
                sb.append("  ");
            }
            sb.append(roomLabelDatas.get(i).getLabelName());
        }
        mLiveFlag = sb.toString();
    }

    public ImageData getImageData(){
        return mLiveRoomData.getImageData();
    }

    public String getShowerNameLevel(){
        return mLiveRoomData.getShowerName();
    }

    public long getStartPlayTime(){
        return mLiveRoomData.getStartPlayTime();
    }

    public boolean isPlayingNow(){
        return mLiveRoomData.isPlayingNow();
    }

    public String getRoomTitle(){
        return mLiveRoomData.getRoomName();
    }

    public String getLiveFlag() {
        return mLiveFlag;
    }

    public int getWatchNum(){
        return mLiveRoomData.getWatchNum();
    }

    public String getNotifyText(){
        return mLiveRoomData.getRoomDes();
    }


    @Override
    public void onClick(Context context) {
        mLiveRoomData.onClick(context);
    }

    @Override
    public String dataSerialise() {
        return null;
    }
}
