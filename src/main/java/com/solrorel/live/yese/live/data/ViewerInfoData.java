/*
 * Turns one viewer entry of the viewer-list response into display values: nickname, id, role
 * flags, avatar image, level and title picture urls, and the badges the viewer is wearing. All
 * parsing happens once in the constructor. Missing fields under "userInfo" fall back to defaults,
 * but a missing required block stops parsing at that point.
 */
package com.solrorel.live.yese.live.data;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.textShow.WeekBadgeDefine;
import com.solrorel.live.yese.dataManager.ImageData;
import com.solrorel.live.yese.mine.data.UserWeekBadge;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 这里拿到对应的头像啊， 地位啊， 头像url啊。
 *直接
 */
public class ViewerInfoData {
    private int mViewerType;
    private JSONObject mInfoDataJo;
    //===============================================
    private boolean isShower;
    private String mNickName;
    private int mViewerVsId;
    private int mPowerType;//规定为1时是 vip
    private int mUserType;

    private ImageData mViewerIconImageData;

    private String mUbUserLevelPic;
    private String mUbUserTitlePic;//这里头衔

    //是否为 admin (userType == 11)
    private boolean clickNameIssuperMananger;

    public boolean isShower() { return isShower;}
    public String getNickName() {return mNickName;}
    public String getViewerVsId() {return "" + mViewerVsId;}

    public int getPowerType() {return mPowerType;}//vip index=1   管理员 index =2
    public int getUserType(){return mUserType;}//=11 是 admin
    public boolean isClickNameIssuperMananger() {return clickNameIssuperMananger;}

    private ArrayList<UserWeekBadge> mUbBadgeList;//已激活的 勋章列表

    /**
     * Fields are filled in order, so after a failure the values read before it are kept and those
     * after it stay null, 0 or false.
     */
    public ViewerInfoData(JSONObject jsonObject){
        mInfoDataJo = jsonObject;
        mUbBadgeList = new ArrayList<>();


        String iconUrl = null;
        try {
            JSONObject userInfoJo = jsonObject.getJSONObject("userInfo");
            // Each optional key falls back to a default: for example, a missing "isShower" gives
            // 0, which means false.
            int showerFlag = userInfoJo.has("isShower") ? userInfoJo.getInt("isShower") : 0;
            isShower = showerFlag != 0;
            mNickName = userInfoJo.has("nickName") ? userInfoJo.getString("nickName") : "";
            iconUrl = userInfoJo.has("picSrc") ? userInfoJo.getString("picSrc") : null;
            mPowerType = userInfoJo.has("type") ? userInfoJo.getInt("type") : 0;
            //index=1时是 vip index=2时是 管理员

            mViewerVsId = userInfoJo.has("vsId") ? userInfoJo.getInt("vsId") : 0;

            mUserType = userInfoJo.has("userType") ? userInfoJo.getInt("userType") : 0;
            //admin 是11
            if (mUserType == 11){
                clickNameIssuperMananger = true;
            }

            // Unlike the userInfo keys, "ubList", "ubUserLevel" and "ubUserTitle" are required. If
            // "ubList" is missing, the level and title pictures stay null.
            JSONArray ubListArray = jsonObject.getJSONArray("ubList");
            for (int i=0;i<ubListArray.length();i++){
                JSONObject jsonObject1 = ubListArray.getJSONObject(i);
                // Only badges with inUse == 1 are kept. The badge's text comes from its code and
                // is paired with its picture url.
                if (jsonObject1.getInt("inUse") == 1){//已经佩戴的 勋章啊
                    String code = jsonObject1.getString("code");
                    String picSrc = jsonObject1.getString("pic_src");
                    WeekBadgeDefine weekBadgeDefine = new WeekBadgeDefine();
                    String textByBadgeId = weekBadgeDefine.getTextByBadgeId(code);
                    UserWeekBadge userWeekBadge = new UserWeekBadge(textByBadgeId,picSrc);
                    mUbBadgeList.add(userWeekBadge);
                }
            }

            //地位啊  头衔啊
            JSONObject ubUserLevel = jsonObject.getJSONObject("ubUserLevel");
            // A missing "ubUserLevel" or "pic_src" throws here, leaving the title picture null as
            // well.
            mUbUserLevelPic = ubUserLevel.getString("pic_src");

            JSONObject ubUserTitle = jsonObject.getJSONObject("ubUserTitle");
            mUbUserTitlePic = ubUserTitle.getString("pic_src");

        } catch (Exception e) {
            // The exception is swallowed so that a partly built viewer is still returned to the
            // list parser.
            e.printStackTrace();
        }
        // This runs after the try block, so every viewer gets an ImageData, including one with a
        // null url when "picSrc" is missing or userInfo failed to parse.
        mViewerIconImageData = new ImageData(iconUrl);
        //这里图片 加载不出来了就显示 掌门头像
        mViewerIconImageData.setDefaultSrcId(R.mipmap.sys_info_logo);
    }

    public ImageData getViewerIconImageData(){return mViewerIconImageData;}

    //地位啊  头衔啊  勋章啊
    public ArrayList<UserWeekBadge> getUbBadgeList(){
        return mUbBadgeList;
    }

    public String getUbUserLevelPic() {
        return mUbUserLevelPic;
    }

    public String getUbUserTitlePic(){
        return mUbUserTitlePic;
    }

}
