/*
 * Holds one gift's last-week result: the gift's id, name, brief and icon, plus the single
 * first-place user on the Got side and on the Sent side. The constructor fixes all values, and the
 * getters read them. The icon URL is wrapped in an ImageData with the default gift icon, as in the
 * other gift-star data classes.
 */
package com.solrorel.live.yese.rank.data;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.dataManager.ImageData;

public class GiftStarLastWeekData {
    private int mGiftId;

    private String mGiftName;
    private ImageData mGiftImageData;
    private String mBrief;

    /**
     * Either entry may be null, because the constructor stores its arguments unchecked.
     */
    private GiftStarUserData mLastWeekFirstGotData, mLastWeekFirstSentData;
    public GiftStarLastWeekData(int giftId, String giftName, String iconUrl, String brief,
                        GiftStarUserData lastWeekFirstGotData,
                        GiftStarUserData lastWeekFirstSentData
                        ) {
        this.mGiftId = giftId;

        this.mGiftName = giftName;
        this.mGiftImageData = new ImageData(iconUrl);
        this.mGiftImageData.setDefaultSrcId(R.mipmap.gift_star_gift_icon_default);
        this.mBrief = brief;

        this.mLastWeekFirstGotData = lastWeekFirstGotData;
        this.mLastWeekFirstSentData = lastWeekFirstSentData;

    }

    public int getGiftId() {
        return mGiftId;
    }

    public String getGiftName() {
        return mGiftName;
    }

    public ImageData getGiftImageData() {
        return mGiftImageData;
    }

    public String getBrief() {
        return mBrief;
    }

    public GiftStarUserData getLastWeekFirstGotData() {
        return mLastWeekFirstGotData;
    }

    public GiftStarUserData getLastWeekFirstSentData() {
        return mLastWeekFirstSentData;
    }


}
