/*
 * Holds the signed-in user's profile, coin balance, badges and chat credentials in one mutable
 * object. Fields are filled either by the full constructor or by the no-arg constructor plus
 * setters. Both constructors create empty badge and product lists, so those getters return
 * non-null lists unless setmUserProducts is given null. setImExtraStr reads a server JSON string,
 * merges the current name, user type and id into its "roomUserVs" object, collects badges from it
 * and keeps the result as a string, so the identity setters should run before it.
 */
package com.solrorel.live.yese.mine.data;

import com.solrorel.live.yese.dataManager.BadgeData;
import com.solrorel.live.yese.dataManager.ImageData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineData {
    private boolean isLogin;

    private int mUserType;
    private ImageData mMineImageData;
    private int mMineLogoLevel;
    private String mMineName;
    private int mMineId;
    private long mExpNow;
    private long mExpLevel;
    private long mBalanceCoin;
    private boolean isGirl;
    private String mBirthDay;
    private String mCity;

    /**
     * Holds the "roomUserVs" JSON text built by setImExtraStr, including the injected userInfo. It
     * stays null until that method succeeds once.
     */
    private String mMineImStr;
    /**
     * Filled by setImExtraStr. Nothing in this class clears the list, so each call adds to
     * whatever earlier calls added.
     */
    private ArrayList<BadgeData> mBadgeDatas;

    private int mCurrentRoomUserType;
    private ArrayList<UserProduct> mUserProducts;
    
    private String mImId;
    private String mImToken;
    
    /**
     * Wraps logoPicUrl in a new ImageData. User type, current-room user type, chat id and token
     * keep their defaults and must be set separately.
     */
    public MineData(boolean isLogin, String logoPicUrl, int logoLevel, String mineName, int mineId, long expNow, long expLevel,long coin, boolean isGirl,String birthDay,String city) {
        this.isLogin = isLogin;
        this.mMineImageData = new ImageData(logoPicUrl);
        this.mMineLogoLevel = logoLevel;
        this.mMineName = mineName;
        this.mMineId = mineId;
        this.mExpNow = expNow;
        this.mExpLevel = expLevel;
        this.mBalanceCoin = coin;
        this.isGirl = isGirl;
        this.mBirthDay = birthDay;
        this.mCity = city;
        this.mBadgeDatas = new ArrayList<BadgeData>();
        this.mUserProducts = new ArrayList<>();
    }

    /**
     * Every scalar keeps its default (0, false or null), including the image data, so
     * getMineImageData returns null until setMineImageData runs.
     */
    public MineData() {
        mBadgeDatas = new ArrayList<BadgeData>();
        this.mUserProducts = new ArrayList<>();
    }
    
    public void setImId(String imId){
    	this.mImId = imId;
    }
    
    public String getImId(){
    	return mImId;
    }
    
    public void setImToken(String imToken){
    	this.mImToken = imToken;
    }
    
    public String getImToken(){
    	return mImToken;
    }
    

    public void setLogin(boolean login) {
        this.isLogin = login;
    }

    public void setUserType(int userType) {
        this.mUserType = userType;
    }

    public int getUserType() {
        return mUserType;
    }

    /**
     * Replaces the ImageData object rather than updating it, so anyone holding the old reference
     * still sees the old URL.
     */
    public void setMineImageData(String logoPicUrl) {
        this.mMineImageData = new ImageData(logoPicUrl);
    }

    public void setMineLogoLevel(int mineLogoLevel) {
        this.mMineLogoLevel = mineLogoLevel;
    }

    public void setMineName(String mineName) {
        this.mMineName = mineName;
    }

    public void setMineId(int mineId) {
        this.mMineId = mineId;
    }

    public void setExpNow(long expNow) {
        this.mExpNow = expNow;
    }

    public void setExpLevel(long expLevel) {
        this.mExpLevel = expLevel;
    }
    public void setBalanceCoin(long coins){
    	this.mBalanceCoin = coins;
    }

    public void setGirl(boolean isGirl) {
        this.isGirl = isGirl;
    }

    public void setBirthDay(String birthDay) {
        this.mBirthDay = birthDay;
    }

    public void setCity(String city) {
        this.mCity = city;
    }


    public String getImExtraStr(){
        return mMineImStr;
    }
    /**
     * Returns the live list, not a copy, so changes made by callers show up here and the reverse.
     */
    public ArrayList<BadgeData> getBadgeDatas(){
        return mBadgeDatas;
    }
    /**
     * The input must be a JSON object containing a "roomUserVs" object. Otherwise the outer catch
     * prints the stack trace and mMineImStr keeps its earlier value.
     */
    public void setImExtraStr(String extra) {
        try {
            JSONArray ubBgListJa = null;
            JSONObject extraJo = new JSONObject(extra);
            // userInfo is built from mMineName, mUserType and mMineId as they are at call time.
            // Changing them afterwards does not update mMineImStr.
            JSONObject roomUserVsJo = extraJo.getJSONObject("roomUserVs");
            JSONObject userInfo = new JSONObject();
            userInfo.put("nickName",mMineName);
            userInfo.put("userType",mUserType);
            userInfo.put("vsId",mMineId);
            roomUserVsJo.put("userInfo",userInfo);

            JSONObject ubGroupIconJo = null;
            // Each single badge key is read only when it is present and not JSON null. A badge
            // that fails to parse is skipped without stopping the rest.
            if (roomUserVsJo.has("ubGroupIcon") && !roomUserVsJo.isNull("ubGroupIcon")) {
                ubGroupIconJo = roomUserVsJo.getJSONObject("ubGroupIcon");
            }

            if (ubGroupIconJo != null) {
                try {
                    mBadgeDatas.add(BadgeData.paserData(ubGroupIconJo));
                } catch (Exception e) {}
            }

            JSONObject ubUserLevelJo = null;
            if (roomUserVsJo.has("ubUserLevel") && !roomUserVsJo.isNull("ubUserLevel")) {
                ubUserLevelJo = roomUserVsJo.getJSONObject("ubUserLevel");
            }

            if (ubUserLevelJo != null) {
                try {
                    mBadgeDatas.add(BadgeData.paserData(ubUserLevelJo));
                } catch (Exception e) {}
            }

            JSONObject ubShowerLevelJo = null;
            if (roomUserVsJo.has("ubShowerLevel") && !roomUserVsJo.isNull("ubShowerLevel")) {
                ubShowerLevelJo = roomUserVsJo.getJSONObject("ubShowerLevel");
            }
            if (ubShowerLevelJo != null) {
                try {
                    BadgeData badgeData = BadgeData.paserData(ubShowerLevelJo);
                    mBadgeDatas.add(badgeData);
                } catch (Exception e) {}
            }

            JSONObject ubUserTitleJo = null;
            if (roomUserVsJo.has("ubUserTitle") && !roomUserVsJo.isNull("ubUserTitle")) {
                ubUserTitleJo = roomUserVsJo.getJSONObject("ubUserTitle");
            }

            if (ubUserTitleJo != null) {
                try {
                    mBadgeDatas.add(BadgeData.paserData(ubUserTitleJo));
                } catch (Exception e) {}
            }

            // Badges are appended in a fixed order: group icon, user level, shower level, user
            // title, then ubList entries in array order. For example,
            // {"roomUserVs":{"ubUserLevel":{...},"ubList":[{...},{...}]}} adds three badges, with
            // the user level first.
            if (roomUserVsJo.has("ubList") && !roomUserVsJo.isNull("ubList")) {
                ubBgListJa = roomUserVsJo.getJSONArray("ubList");
            }
            if (ubBgListJa != null) {
                JSONObject bgJo;
                for (int j = 0; j < ubBgListJa.length(); j++) {
                    // This read sits outside the inner try, so a non-object element in ubList
                    // jumps to the outer catch. Badges added so far remain, but mMineImStr is not
                    // updated.
                    bgJo = ubBgListJa.getJSONObject(j);
                    try {
                        mBadgeDatas.add(BadgeData.paserData(bgJo));
                    } catch (Exception e) {}
                }
            }
            // Written last, so it is only set when every earlier step succeeded.
            mMineImStr = roomUserVsJo.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isLogin() {
        return isLogin;
    }

    public ImageData getMineImageData() {
        return mMineImageData;
    }

    public int getMineId() {
        return mMineId;
    }

    public boolean isGirl() {
        return isGirl;
    }

    public String getBirthDay() {
        return mBirthDay;
    }

    public String getCity() {
        return mCity;
    }

    public int getLogoLevel() {
        return this.mMineLogoLevel;
    }

    public String getMineName() {
        return mMineName;
    }

    public long getNowExp() {
        return mExpNow;
    }

    public long getLevelExp() {
        return mExpLevel;
    }
    public long getBalanceCoin(){
        return mBalanceCoin;
    }

    public int getCurrentRoomUserType() {
        return mCurrentRoomUserType;
    }

    public void setCurrentRoomUserType(int mCurrentRoomUserType) {
        this.mCurrentRoomUserType = mCurrentRoomUserType;
    }

    public ArrayList<UserProduct> getmUserProducts() {
        return mUserProducts;
    }

    /**
     * Replaces the list reference, so a null argument makes getmUserProducts return null.
     */
    public void setmUserProducts(ArrayList<UserProduct> mUserProducts) {
        this.mUserProducts = mUserProducts;
    }
}
