/*
 * Holds one gift's current-week ranking as a fixed snapshot: the gift's id, name, brief text and
 * icon, plus the top three users on two separate rankings, one kept in the Got fields and one in
 * the Sent fields. The constructor sets every value once, and the getters only read them back, so
 * changing any value means building a new object.
 */
package com.solrorel.live.yese.rank.data;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.dataManager.ImageData;

public class GiftStarCurrWeekData {
    private int mGiftId;

    private String mGiftName;
    private ImageData mGiftImageData;
    private String mBrief;

    /**
     * Slots for ranks one to three are stored exactly as passed, with no null check, so an empty
     * slot reaches callers as null.
     */
    private GiftStarUserData mWeekRankFirstGotData, mWeekRankSecondGotData, mWeekRankThirdGotData;
    private GiftStarUserData mWeekRankFirstSentData, mWeekRankSecondSentData, mWeekRankThirdSentData;

    public GiftStarCurrWeekData(int giftId, String giftName, String iconUrl, String brief,
                                GiftStarUserData weekRankFirstGotData,
                                GiftStarUserData weekRankSecondGotData,
                                GiftStarUserData weekRankThirdGotData,
                                GiftStarUserData weekRankFirstSentData,
                                GiftStarUserData weekRankSecondSentData,
                                GiftStarUserData weekRankThirdSentData) {
        this.mGiftId = giftId;


        this.mGiftName = giftName;
        // The icon URL is wrapped here, and the default gift-star gift icon is set as its default
        // source id. Every getGiftImageData call returns this same ImageData instance.
        this.mGiftImageData = new ImageData(iconUrl);
        this.mGiftImageData.setDefaultSrcId(R.mipmap.gift_star_gift_icon_default);
        this.mBrief = brief;

        this.mWeekRankFirstGotData = weekRankFirstGotData;
        this.mWeekRankSecondGotData = weekRankSecondGotData;
        this.mWeekRankThirdGotData = weekRankThirdGotData;

        this.mWeekRankFirstSentData = weekRankFirstSentData;
        this.mWeekRankSecondSentData = weekRankSecondSentData;
        this.mWeekRankThirdSentData = weekRankThirdSentData;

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

    public GiftStarUserData getWeekRankFirstGotData() {
        return mWeekRankFirstGotData;
    }

    public GiftStarUserData getWeekRankSecondGotData() {
        return mWeekRankSecondGotData;
    }

    public GiftStarUserData getWeekRankThirdGotData() {
        return mWeekRankThirdGotData;
    }

    public GiftStarUserData getWeekRankFirstSentData() {
        return mWeekRankFirstSentData;
    }

    public GiftStarUserData getWeekRankSecondSentData() {
        return mWeekRankSecondSentData;
    }

    public GiftStarUserData getWeekRankThirdSentData() {
        return mWeekRankThirdSentData;
    }
}
