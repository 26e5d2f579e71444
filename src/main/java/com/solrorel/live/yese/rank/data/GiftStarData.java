/*
 * Combines one gift's details with both last week's and this week's rankings in a single object,
 * plus a pager index that is the only value that changes after construction. The constructor
 * copies the gift id, name and brief, and wraps the icon URL in an ImageData with the default gift
 * icon. It then stores eight user entries: last week's first place on the Got and Sent sides, and
 * this week's top three on each side. User entries use the nested StarUserData, which has the same
 * fields, constructor and getters as GiftStarUserData.
 */
package com.solrorel.live.yese.rank.data;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.dataManager.ImageData;

public class GiftStarData {
    /**
     * Starts at 1, not 0, so a new object reports index 1 until setShowPagerIndex is called.
     */
    private int mShowPagerIndex = 1;
    private int mGiftId;

    private String mGiftName;
    private ImageData mGiftImageData;
    private String mBrief;

    /**
     * Last week keeps only the top user on each side, while the current week keeps three on each
     * side.
     */
    private StarUserData mLastWeekFirstGotData, mLastWeekFirstSentData;
    private StarUserData mWeekRankFirstGotData, mWeekRankSecondGotData, mWeekRankThirdGotData;
    private StarUserData mWeekRankFirstSentData, mWeekRankSecondSentData, mWeekRankThirdSentData;

    public GiftStarData(int giftId, String giftName, String iconUrl, String brief,
                        StarUserData lastWeekFirstGotData,
                        StarUserData lastWeekFirstSentData,
                        StarUserData weekRankFirstGotData,
                        StarUserData weekRankSecondGotData,
                        StarUserData weekRankThirdGotData,
                        StarUserData weekRankFirstSentData,
                        StarUserData weekRankSecondSentData,
                        StarUserData weekRankThirdSentData) {
        this.mGiftId = giftId;


        this.mGiftName = giftName;
        this.mGiftImageData = new ImageData(iconUrl);
        this.mGiftImageData.setDefaultSrcId(R.mipmap.gift_star_gift_icon_default);
        this.mBrief = brief;

        this.mLastWeekFirstGotData = lastWeekFirstGotData;
        this.mLastWeekFirstSentData = lastWeekFirstSentData;

        this.mWeekRankFirstGotData = weekRankFirstGotData;
        this.mWeekRankSecondGotData = weekRankSecondGotData;
        this.mWeekRankThirdGotData = weekRankThirdGotData;

        this.mWeekRankFirstSentData = weekRankFirstSentData;
        this.mWeekRankSecondSentData = weekRankSecondSentData;
        this.mWeekRankThirdSentData = weekRankThirdSentData;

    }

    public int getShowPagerIndex() {
        return mShowPagerIndex;
    }

    /**
     * Accepts any int, including negative values, with no range check, and overwrites the previous
     * index.
     */
    public void setShowPagerIndex(int index) {
        mShowPagerIndex = index;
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

    public StarUserData getLastWeekFirstGotData() {
        return mLastWeekFirstGotData;
    }

    public StarUserData getLastWeekFirstSentData() {
        return mLastWeekFirstSentData;
    }

    public StarUserData getWeekRankFirstGotData() {
        return mWeekRankFirstGotData;
    }

    public StarUserData getWeekRankSecondGotData() {
        return mWeekRankSecondGotData;
    }

    public StarUserData getWeekRankThirdGotData() {
        return mWeekRankThirdGotData;
    }

    public StarUserData getWeekRankFirstSentData() {
        return mWeekRankFirstSentData;
    }

    public StarUserData getWeekRankSecondSentData() {
        return mWeekRankSecondSentData;
    }

    public StarUserData getWeekRankThirdSentData() {
        return mWeekRankThirdSentData;
    }

    /**
     * Static nested, so it can be created without a GiftStarData instance. Its fields are
     * package-private, so classes in this package can read them directly and bypass the getters.
     */
    public static class StarUserData {
        String userName;
        int userPayNum;
        ImageData userImageData;
        int userVshowId;

        public StarUserData(String userName, int userPayNum, String userImageUrl, int userId) {
            this.userName = userName;
            this.userPayNum = userPayNum;
            // The avatar URL is wrapped in an ImageData whose default source id is the gift-star
            // user icon.
            this.userImageData = new ImageData(userImageUrl);
            this.userImageData.setDefaultSrcId(R.mipmap.gift_star_user_icon_default);
            // The constructor parameter is named userId, but it is stored as userVshowId.
            this.userVshowId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public ImageData getUserImageData() {
            return userImageData;
        }

        public int getUserPayNum() {
            return userPayNum;
        }
    }
}
