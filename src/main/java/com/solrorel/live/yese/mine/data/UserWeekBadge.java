/*
 * Immutable badge record built either from a code and URL or from a type, bitmap and URL. Fields
 * that the chosen constructor skips stay null or 0.
 */
package com.solrorel.live.yese.mine.data;

import android.graphics.Bitmap;

/**
 * 用户周星勋章内容
 *
 */
public class UserWeekBadge {
    private String badgeurl;

    private String badgeCode;

    private int type;

    private Bitmap mBitmap;

    /**
     * Type stays 0 and the bitmap stays null.
     */
    public UserWeekBadge(String badgeCode,String badgeurl) {
        this.badgeCode = badgeCode;
        this.badgeurl = badgeurl;
    }
    public UserWeekBadge(int type,Bitmap bitmap,String url) {
        this.type = type;
        mBitmap = bitmap;
        this.badgeurl = url;
    }


    public String getBadgeurl() {
        return badgeurl;
    }

    public int getType() {
        return type;
    }

    public String getBadgeCode() {
        return badgeCode;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
