/*
 * Keeps an ordered, growable list of banner entries under the data index passed to IndexData, and
 * reads them back by position in the order they were added.
 */
package com.solrorel.live.yese.main.data;

import com.solrorel.live.yese.dataManager.ISerialityData;
import com.solrorel.live.yese.dataManager.IndexData;

import java.util.LinkedList;

public class LoopBannerData extends IndexData implements ISerialityData {
    private LinkedList<BannerData> mBannerDataList = new LinkedList<>();

    public LoopBannerData(int dataIndex) {
        super(dataIndex);
    }

    public void addBannerData(BannerData mBannerData) {
        mBannerDataList.add(mBannerData);
    }

    public int getBannerNum() {
        return mBannerDataList.size();
    }

    /**
     * Checks the index instead of letting the list throw. With three banners, indexes 0 to 2
     * return entries and -1 or 3 return null, so callers must check for null.
     */
    public BannerData getBannerData(int bannerIndex) {
        BannerData bannerData = null;
        if ((bannerIndex >= 0) && (bannerIndex < getBannerNum())) {
            bannerData = mBannerDataList.get(bannerIndex);
        }
        return bannerData;
    }

    @Override
    public int getDataType() {
        return 0;
    }

    @Override
    public String dataSerialise() {
        String resultString = null;
        return resultString;
    }
}
