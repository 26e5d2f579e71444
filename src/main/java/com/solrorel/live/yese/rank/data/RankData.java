/*
 * Holds one ranking category, chosen by one of the RANK_TYPE constants. It keeps a display name, a
 * main list given at construction, and four more lists, one for each time group. The group lists
 * start as null and are filled later through their setters, so getRankUserDatas returns null for
 * any group not yet set. Groups are addressed by the GROUP_INDEX constants.
 */
package com.solrorel.live.yese.rank.data;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.dataManager.ImageData;

import java.util.ArrayList;

public class RankData {

    /**
     * Matches the four GROUP_INDEX constants, 0 to 3, so looping from 0 to GROUP_NUM - 1 visits
     * each group once.
     */
    public static final int GROUP_NUM = 4;
    /**
     * First group: day rank
     */
    public static final int GROUP_INDEX_DAY = 0;
    /**
     * Second group: week rank
     */
    public static final int GROUP_INDEX_WEAK = 1;
    /**
     * Third group: month rank
     */
    public static final int GROUP_INDEX_MONTH = 2;
    /**
     * Fourth group: total rank
     */
    public static final int GROUP_INDEX_ALL = 3;

    /**
     * The constructor stores the type as given and does not check that it is one of these three
     * values.
     */
    public static final int RANK_TYPE_RICH = 0;
    public static final int RANK_TYPE_SHOWER = 1;
    public static final int RANK_TYPE_ROSE = 2;
    private int mRankType;

    private ArrayList<UserData> mRankDayList;
    private ArrayList<UserData> mRankWeekList;
    private ArrayList<UserData> mRankMonthList;
    private ArrayList<UserData> mRankAllList;

    private String mRankListName;
    /**
     * Kept apart from the four group lists; getRankUserDatas never returns it.
     */
    private ArrayList<UserData> mRankMainList;

    public RankData(int type, String listName, ArrayList<UserData> rankMainList) {
        this.mRankType = type;
        this.mRankListName = listName;
        this.mRankMainList = rankMainList;
    }

    public int getRankType() {
        return mRankType;
    }

    public void setDayList(ArrayList<UserData> userDatas) {
        this.mRankDayList = userDatas;
    }

    public void setWeekList(ArrayList<UserData> userDatas) {
        this.mRankWeekList = userDatas;
    }

    public void setMonthList(ArrayList<UserData> userDatas) {
        this.mRankMonthList = userDatas;
    }

    public void setTotalList(ArrayList<UserData> userDatas) {
        this.mRankAllList = userDatas;
    }

    public String getRankListName() {
        return mRankListName;
    }

    public ArrayList<UserData> getRankMainList() {
        return mRankMainList;
    }

    /**
     * Maps a GROUP_INDEX constant to its list through a switch; for example, group 1 returns the
     * week list. A value outside 0 to 3 matches no case and returns null, as does a group whose
     * setter was never called.
     */
    public ArrayList<UserData> getRankUserDatas(int group) {
        ArrayList<UserData> result = null;
        switch (group) {
            case RankData.GROUP_INDEX_DAY:
                result = mRankDayList;
                break;
            case RankData.GROUP_INDEX_WEAK:
                result = mRankWeekList;
                break;
            case RankData.GROUP_INDEX_MONTH:
                result = mRankMonthList;
                break;
            case RankData.GROUP_INDEX_ALL:
                result = mRankAllList;
                break;
        }
        return result;
    }


    public static class UserData {
        ImageData userImageData;
        String userName;
        int userPayCoin;

        int userVshowId;
        int roomId;

        public UserData(String userImageUrl, String userName, int userPayCoin, int userVshowId, int roomId) {
            // Each user's avatar URL is wrapped in an ImageData whose default source id is the
            // rank user logo.
            this.userImageData = new ImageData(userImageUrl);
            this.userImageData.setDefaultSrcId(R.mipmap.rank_user_logo_default);
            this.userName = userName;
            this.userPayCoin = userPayCoin;
            this.userVshowId = userVshowId;
            this.roomId = roomId;
        }

        public ImageData getUserImageData() {
            return userImageData;
        }

        public String getUserName() {
            return userName;
        }

        public int getUserPayCoin() {
            return userPayCoin;
        }

        public int getUserVshowId() {
            return userVshowId;
        }

        public int getRoomId() {
            return roomId;
        }
    }
}
