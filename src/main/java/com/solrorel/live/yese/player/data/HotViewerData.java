/*
 * Holds one viewer's avatar image, nickname, pay number, numeric id and level code. The
 * constructor sets every field, and there are no setters.
 */
package com.solrorel.live.yese.player.data;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.dataManager.ImageData;

public class HotViewerData {
    private ImageData                   mViewerIconImageData;
    private int                         mPayNumber;
    private String                      mNickName;
    private int                         mVsId;
    private String                      mLevelCode;

    /**
     * Returns the level code string itself, not a resource id.
     */
    public String getLevelRes() {
        return mLevelCode;
    }

    public int getPayNumber() {
        return mPayNumber;
    }

    public ImageData getViewerIconImageData() {
        return mViewerIconImageData;
    }

    public String getNickName() {
        return mNickName;
    }

    public int getVsId() {
        return mVsId;
    }

    public HotViewerData(String picUrl, String name, int payNum, int vsId, String levelCode) {
        mViewerIconImageData = new ImageData(picUrl);
        // Gives the avatar image the sys_info_logo mipmap as its default source.
        mViewerIconImageData.setDefaultSrcId(R.mipmap.sys_info_logo);
        mPayNumber = payNum;
        mNickName = name;
        mVsId = vsId;
        mLevelCode = levelCode;
    }
}
