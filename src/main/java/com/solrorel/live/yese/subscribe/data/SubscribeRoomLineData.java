/*
 * One row of the subscribe list, holding two rooms side by side. The row index goes to IndexData,
 * and the right room is null when an odd count leaves the last room unpaired.
 */
package com.solrorel.live.yese.subscribe.data;

import com.solrorel.live.yese.dataManager.ISerialityData;
import com.solrorel.live.yese.dataManager.IndexData;
import com.solrorel.live.yese.dataManager.LiveRoomData;

/**
 * 订阅房间数据
 */
public class SubscribeRoomLineData extends IndexData implements ISerialityData {

    private LiveRoomData mLeftData;

    private LiveRoomData mRightData;

    private int mDataIndex;

    /**
     * Always 0, matching TYPE_SUBSCRIBE_LIVE.
     */
    @Override
    public int getDataType() {
        return 0;
    }

    public SubscribeRoomLineData(int dataIndex, LiveRoomData leftData, LiveRoomData rightData) {
        super(dataIndex);
        mLeftData = leftData;
        mRightData = rightData;
    }

    public final LiveRoomData getLeftData(){
        return mLeftData;
    }

    public final LiveRoomData getRightData(){
        return mRightData;
    }

    @Override
    public String dataSerialise() {
        return null;
    }
}
