/*
 * Maps badge tokens of the form "[badgeN]" to picture resource ids for a fixed set of numbers,
 * with one map per instance built in the constructor.
 */
package com.solrorel.live.yese.common.textShow;

import com.solrorel.live.yese.R;

import java.util.HashMap;

public class WeekBadgeDefine {

    private HashMap<String, Integer> mWeekBadgeResMap;

    public WeekBadgeDefine() {
        initMap();
    }

    private void initMap() {
        mWeekBadgeResMap = new HashMap<>();

        mWeekBadgeResMap.put("[badge500]", R.mipmap.badge500);
        mWeekBadgeResMap.put("[badge501]", R.mipmap.badge501);
        mWeekBadgeResMap.put("[badge502]", R.mipmap.badge502);
        mWeekBadgeResMap.put("[badge503]", R.mipmap.badge503);
        mWeekBadgeResMap.put("[badge504]", R.mipmap.badge504);
        mWeekBadgeResMap.put("[badge506]", R.mipmap.badge506);
        mWeekBadgeResMap.put("[badge515]", R.mipmap.badge515);
        mWeekBadgeResMap.put("[badge516]", R.mipmap.badge516);
    }

    public Integer getResIdByText(String text) {
        return mWeekBadgeResMap.get(text);
    }

    /**
     * 根据badge id获取对应的string
     */
    public static String getTextByBadgeId(String badgeId) {
        // Builds the token form the map uses. "506" gives "[badge506]", which getResIdByText
        // resolves, while "505" gives a token with no entry and so a null id.
        return "[badge" + badgeId + "]";
    }

    public HashMap<String, Integer> getWeekBadgeResMap() {
        return mWeekBadgeResMap;
    }

}
