/*
 * Holds a host's profile and stats: birthday, city and province, HP and MP each with start and end
 * values, a luck number, nickname, avatar image, level, id, type, notes and code. The constructor
 * is package-private, so only code in this package can create instances. Most fields have no
 * access modifier, so code in this package can also change them directly, while notes and code are
 * final.
 */
package com.solrorel.live.yese.player.data;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.dataManager.ImageData;

public class ShowerInfoData {
    String mBirthday;
    String mCityName;
    int mHp;
    int mHpEnd;
    int mHpStart;
    int mLuckNumber;
    int mMp;
    int mMpEnd;
    int mMpStart;
    String mNickName;
    ImageData mPicSrcImageData;
    String mProvinceName;
    int mShowerLevel;
    int mVsId;
    int mType;
    private final String mNotes;
    private final String mCode;

    public String getNotes() {
        return mNotes;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * Arguments give each end value before its start value (hpEnd, hpStart, then mpEnd, mpStart),
     * unlike ActorData, which takes start before end, so callers must keep this order.
     */
    ShowerInfoData(String birthday, String cityName, int hp, int hpEnd, int hpStart, int luckNumber, int mp, int mpEnd, int mpStart,
                   String nickName, String picSrcUrl, String provinceName, int showerLevel, int vsId, int type, String notes, String code) {
        mBirthday = birthday;
        mCityName = cityName;
        mHp = hp;
        mHpEnd = hpEnd;
        mHpStart = hpStart;
        mLuckNumber = luckNumber;
        mMp = mp;
        mMpEnd = mpEnd;
        mMpStart = mpStart;
        mNickName = nickName;
        // Wraps picSrcUrl in a new ImageData that has the default actor logo as its default
        // source. The URL is not kept in a separate field.
        mPicSrcImageData = new ImageData(picSrcUrl);
        mPicSrcImageData.setDefaultSrcId(R.mipmap.player_actor_logo_default);
        mProvinceName = provinceName;
        mShowerLevel = showerLevel;
        mVsId = vsId;
        mType = type;
        mNotes = notes;
        mCode = code;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public String getCityName() {
        return mCityName;
    }

    public int getHp() {
        return mHp;
    }

    public int getHpEnd() {
        return mHpEnd;
    }

    public int getHpStart() {
        return mHpStart;
    }

    public int getLuckNumber() {
        return mLuckNumber;
    }

    public int getMp() {
        return mMp;
    }

    public int getMpEnd() {
        return mMpEnd;
    }

    public int getMpStart() {
        return mMpStart;
    }

    public String getNickName() {
        return mNickName;
    }

    public ImageData getPicSrcImageData() {
        return mPicSrcImageData;
    }

    public String getProvinceName() {
        return mProvinceName;
    }

    public int getShowerLevel() {
        return mShowerLevel;
    }

    public int getVsId() {
        return mVsId;
    }

    public int getType() {return mType;}
}
