/*
 * Immutable value for one queued car entry, set once by the constructor and read through getters.
 * Nothing checks for null, so a field is null whenever the caller passes null.
 */
package com.solrorel.live.yese.player.data;

/**
 * A car entry waiting in the rolling strip: the owner's level code and name and the car's name.
 */
public class CarAnimData {

    private String mLevelCode;
    private String mNickName;
    private String mProductName;

    public CarAnimData(String levelCode, String nickName, String productName) {
        mLevelCode = levelCode;
        mNickName = nickName;
        mProductName = productName;
    }

    public String getLevelCode() {
        return mLevelCode;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getProductName() {
        return mProductName;
    }
}
