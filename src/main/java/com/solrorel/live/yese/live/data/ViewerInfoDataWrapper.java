/*
 * Copies the display fields of a ViewerInfoData into a flat object and adds the mute flags and
 * user-type string supplied by the caller. Its values are fixed once it is built, and the badge
 * list is shared with the base object, not copied.
 */
package com.solrorel.live.yese.live.data;

import com.solrorel.live.yese.mine.data.UserWeekBadge;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 对数据类做一层包装类
 */

public class ViewerInfoDataWrapper {

    private boolean mIsGagGMUser;

    public boolean isGagGMUser() {
        return mIsGagGMUser;
    }

    private boolean mIsGagUser;

    public boolean isGagUser() {
        return mIsGagUser;
    }

    private boolean mClickNameIssuperMananger;

    private String mUserType;

    public boolean isClickNameIssuperMananger() {
        return mClickNameIssuperMananger;
    }

    public String getUserType() {
        return mUserType;
    }

    public static final JSONObject JSON_OBJECT = new JSONObject();

    /**
     * This is the only way to build a wrapper, because the constructor is private.
     */
    public static ViewerInfoDataWrapper getViewerInfoDataWrapper(ViewerInfoData base,String userType,boolean isGagUser,boolean isGagGMUser) {
        return new ViewerInfoDataWrapper(base,userType,isGagUser,isGagGMUser);
    }

    private ViewerInfoDataWrapper(ViewerInfoData base,String userType,boolean isGagUser,boolean isGagGMUser) {
        int isSuperManangerFlag = base.getUserType();
        mUserType = String.valueOf(isSuperManangerFlag);//下面会被 userType 覆盖
        // The admin flag comes from the base's numeric user type, where 11 gives true. It is not
        // derived from the userType string passed in.
        if (isSuperManangerFlag == 11) {
            mClickNameIssuperMananger = true;
        } else {
            mClickNameIssuperMananger = false;
        }

        // The avatar url is read from the base's ImageData, so a viewer without "picSrc" gives
        // whatever that image holds for a null url.
        mAvatar = base.getViewerIconImageData().getImageUrl();
        mNickName = base.getNickName();
        mVsId = base.getViewerVsId();

        // getUbBadgeList returns its field directly, so this wrapper and its base refer to the
        // same list object.
        mUbBadgeList = base.getUbBadgeList();
        mUbUserTitlePic = base.getUbUserTitlePic();
        mUbUserLevelPic = base.getUbUserLevelPic();

        mIsGagGMUser = isGagGMUser;
        mIsGagUser = isGagUser;

        mUserType = userType;
    }

    public ArrayList<UserWeekBadge> getUbBadgeList() {
        return mUbBadgeList;
    }

    /**
     * 每个用户 对应的 头像
     */
    private String mAvatar;

    public String getAvatar() {
        return mAvatar;
    }

    private String mVsId;

    public String getVsId() {
        return mVsId;
    }
    /**
     * 头衔 图片 url
     */
    private String mUbUserTitlePic;

    public String getUbUserTitlePic() {
        return mUbUserTitlePic;
    }
    /**
     * 每个用户头像旁边的 名字
     */
    private String mNickName;

    public String getNickName() {
        return mNickName;
    }

    /**
     * 等级 url
     */
    private String mUbUserLevelPic;

    public String getUbUserLevelPic() {
        return mUbUserLevelPic;
    }

    private ArrayList<UserWeekBadge> mUbBadgeList;


}
