/*
 * Carries what is shown about a user whose name was tapped: nickname, avatar, id, title and level
 * pictures, weekly badges, a user type string, a super manager flag and the isGagUser and
 * isGagGMUser flags. It is built either from every value passed in, or from a ViewerInfoData plus
 * the type and gag flags. Afterwards only the user type, badge list and level picture can be
 * changed, through setters.
 */
package com.solrorel.live.yese.player.data;

import com.solrorel.live.yese.live.data.ViewerInfoData;
import com.solrorel.live.yese.mine.data.UserWeekBadge;

import java.util.ArrayList;

public class ClickNameUserData {
    private String mNickName;//用户昵称
    private String mUbUserTitlePic;
    private String mAvatar; //用户图片
    private String mVsId;//用户的id
    private String mUserType;
    /**
     * The list given to the first constructor or to setUbBadgeList is stored as the same object,
     * not copied.
     */
    private ArrayList<UserWeekBadge> mUbBadgeList;
    private String mUbUserLevelPic; //用户等级

    private boolean mClickNameIssuperMananger;
    private boolean mIsGagUser;
    private boolean mIsGagGMUser;

    public boolean isGagGMUser() {
        return mIsGagGMUser;
    }

    public boolean isGagUser() {
        return mIsGagUser;
    }

    public boolean isClickNameIssuperMananger() {
        return mClickNameIssuperMananger;
    }

    public void setUserType(String userType) {
        mUserType = userType;
    }

    public String getUserType() {
        return mUserType;
    }

    public ArrayList<UserWeekBadge> getUbBadgeList() {
        return mUbBadgeList;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public String getVsId() {
        return mVsId;
    }

    public String getUbUserTitlePic() {
        return mUbUserTitlePic;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getUbUserLevelPic() {
        return mUbUserLevelPic;
    }


    public ClickNameUserData(String ubUserLevelPic, String nickName, String ubUserTitlePic, String vsId, String avatar, ArrayList<UserWeekBadge> ubBadgeList, String userType, boolean clickNameIssuperMananger, boolean isGagUser, boolean isGagGMUser) {
        mUbUserLevelPic = ubUserLevelPic;
        mNickName = nickName;
        mUbUserTitlePic = ubUserTitlePic;
        mVsId = vsId;
        mAvatar = avatar;
        mUbBadgeList = ubBadgeList;
        mUserType = userType;
        mClickNameIssuperMananger = clickNameIssuperMananger;
        mIsGagUser = isGagUser;
        mIsGagGMUser = isGagGMUser;
    }

    public void setUbBadgeList(ArrayList<UserWeekBadge> badgeList) {
        mUbBadgeList = badgeList;
    }

    public void setUbUserLevelPic(String showerLevelPic) {
        mUbUserLevelPic = showerLevelPic;
    }

    /**
     * Reads identity, pictures and badges from base. The super manager flag comes from
     * base.getUserType(): a value of 11 sets it true and any other value sets it false, so a type
     * of 3 gives false.
     */
    public ClickNameUserData(ViewerInfoData base, String userType, boolean isGagUser, boolean isGagGMUser) {
        int isSuperManangerFlag = base.getUserType();
        // This string form of base's type is overwritten by the userType argument at the end of
        // the constructor, so only the flag computed below keeps the value from base.
        mUserType = String.valueOf(isSuperManangerFlag);
        if (isSuperManangerFlag == 11) {
            mClickNameIssuperMananger = true;
        } else {
            mClickNameIssuperMananger = false;
        }
        // Throws NullPointerException if base or its icon image data is null.
        mAvatar = base.getViewerIconImageData().getImageUrl();
        mNickName = base.getNickName();
        mVsId = base.getViewerVsId();
        mUbBadgeList = base.getUbBadgeList();
        mUbUserTitlePic = base.getUbUserTitlePic();
        mUbUserLevelPic = base.getUbUserLevelPic();
        mIsGagGMUser = isGagGMUser;
        mIsGagUser = isGagUser;
        mUserType = userType;
    }
}
