/*
 * One row of the two-per-row home list, with a left room and an optional right room; the right
 * room is null when the row holds the last of an odd number of rooms.
 */
package com.solrorel.live.yese.main.data;

import com.solrorel.live.yese.dataManager.ISerialityData;
import com.solrorel.live.yese.dataManager.IndexData;
import com.solrorel.live.yese.dataManager.LiveRoomData;

/**
 * 直播房间数据。
 */

public class LiveRoomLineData extends IndexData implements ISerialityData {
    private LiveRoomData mLeftData;
    private LiveRoomData mRightData;
    private int mDataIndex;

    public LiveRoomLineData(int index, LiveRoomData leftData, LiveRoomData rightData) {
        // The row index goes to IndexData; it counts from the banner group at 0.
        super(index);
        this.mLeftData = leftData;
        this.mRightData = rightData;
    }

    public final LiveRoomData getLeftData() {
        return mLeftData;
    }

    public final LiveRoomData getRightData() {
        return mRightData;
    }

    @Override
    public int getDataType() {
        // This type separates room rows from banner entries, which BannerData reports as 0.
        return LiveDataManager.TYPE_LIVE_ROOM;
    }

    @Override
    public String dataSerialise() {
        return null;
    }
}
