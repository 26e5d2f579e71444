/*
 * Turns badge JSON into an immutable-looking record with id, code, type, use flags, name, remark,
 * an image picked by badge code, and two timestamps in epoch milliseconds. paserData reads each
 * key with a default, parses the date strings and calls the private constructor, so it is the only
 * way to build an instance. getMessageDataJSONObject writes the same keys back, formatting the
 * timestamps as "yyyy-MM-dd HH:mm:ss" again. Afterwards only the in-use flag and the image can
 * change.
 */
package com.solrorel.live.yese.dataManager;

import android.text.TextUtils;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.textShow.BadgeDefine;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BadgeData {
	private int mBadgeId;
	private String mBadgeCode;
	private int mBadgeType;
	private int mInUse;
	private int mIsSet;
	private String mBadgeName;
	private String mRemark;
	private ImageData mBadgeImageData;
	private long mCreateTime;
	private long mAvalableTime;
	
	/**
	 * Absent keys keep defaults: 0 for ints, "" for code and name, null for icon URL and remark.
	 * Date text that fails to parse is logged and leaves that time at 0 instead of throwing.
	 */
	public static BadgeData paserData(JSONObject badgeJo) throws JSONException, ParseException{
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String createTimeStr = null, availableTimeStr;
		String badgeCode = "",badgeName = "", badgeIconUrl = null, badgeRemark = null;
		int badgeId = 0, badgeInUse = 0, badgeIsSet = 0, badgeType = 0;
		if(badgeJo.has("code")){
			badgeCode = badgeJo.getString("code");
		}
		// isNull is true for both an absent key and a JSON null, so either case skips parsing.
		if(badgeJo.isNull("createTime")){
			createTimeStr = null;
		}else{
			createTimeStr = badgeJo.getString("createTime");
		}
		if(badgeJo.has("id")){
			badgeId = badgeJo.getInt("id");
		}
		if(badgeJo.has("inUse")){
			badgeInUse = badgeJo.getInt("inUse");
		}
		if(badgeJo.has("isSet")){
			badgeIsSet = badgeJo.getInt("isSet");
		}
		if(badgeJo.has("name")){
			badgeName = badgeJo.getString("name");
		}
		if(badgeJo.has("pic_src")){
			badgeIconUrl = badgeJo.getString("pic_src");
		}
		if(badgeJo.has("remark")){
			badgeRemark = badgeJo.getString("remark");
		}
		if(badgeJo.has("type")){
			badgeType = badgeJo.getInt("type");
		}
		if(badgeJo.has("validTime")){
			availableTimeStr = badgeJo.getString("validTime");
		}else{
			availableTimeStr = null;
		}
		
		long createTime = 0 , availableTime = 0;
		if(createTimeStr != null){
			try {
				createTime = dataFormat.parse(createTimeStr).getTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// getString on a JSON null yields the text "null", which is screened out here before
		// parsing.
		if(availableTimeStr != null && !TextUtils.equals(availableTimeStr, "null")){
			try {
				availableTime = dataFormat.parse(availableTimeStr).getTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return new BadgeData(badgeId, badgeCode, badgeType, badgeInUse, badgeIsSet, badgeName, badgeRemark, badgeIconUrl, createTime, availableTime);
	}
	
	private BadgeData(int id,String code,int type,int inUse,int isSet,String name,String remark,String imageUrl,long createTime,long availableTime){
		mBadgeId = id;
		mBadgeCode = code;
		mBadgeType = type;
		mInUse = inUse;
		mIsSet = isSet;
		mBadgeName = name;
		mRemark = remark;
		// The image resource is looked up from the badge code through BadgeDefine, with
		// R.mipmap.badge_icon_default set as the fallback.
		BadgeDefine badgeDefine = new BadgeDefine(null);
		Integer badgeImageView = badgeDefine.getResIdByText(BadgeDefine.getTextByBadgeId(code));
		 
		mBadgeImageData = new ImageData(badgeImageView);
		mBadgeImageData.setDefaultSrcId(R.mipmap.badge_icon_default);
		mCreateTime = createTime;
		mAvalableTime = availableTime;
	}
	
	/**
	 * A failure while adding keys is swallowed and the partly filled object is returned. A time of
	 * 0 is written as the epoch moment in the device time zone, not as null.
	 */
	public JSONObject getMessageDataJSONObject(){
		JSONObject jo = null;
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			jo = new JSONObject();
			jo.put("code", mBadgeCode);
			jo.put("id", mBadgeId);
			jo.put("inUse", mInUse);
			jo.put("isSet", mIsSet);
			jo.put("name", mBadgeName);
			jo.put("pic_src", mBadgeImageData.getImageUrl());
			jo.put("remark", mRemark);
			jo.put("type", mBadgeType);
			jo.put("createTime", dataFormat.format(new Date(mCreateTime)));
			jo.put("validTime", dataFormat.format(new Date(mAvalableTime)));
		} catch (Exception e) {}
		return jo;
	}
	
	public int getBadgeId(){
		return mBadgeId;
	}
	
	public String getBadgeCode(){
		return mBadgeCode;
	}
	
	public int getBadgeType(){
		return mBadgeType;
	}
	
	public boolean allowSetShowStatus(){
		// Only the value 1 counts as true; 0 or any other value gives false.
		return mIsSet==1?true:false;
	}
	
	public int getInUseValue(){
		return mInUse;
	}
	
	public boolean isInUse(){
		return mInUse==1?true:false;
	}
	
	public void setInUse(boolean isInUse){
		if(isInUse){
			mInUse = 1;
		}else{
			mInUse = 0;
		}
	}
	
	public String getBadgeName(){
		return mBadgeName;
	}
	
	public String getRemark(){
		return mRemark;
	}
	
	public ImageData getBadgeImageData(){
		return mBadgeImageData;
	}
	
	/**
	 * Keeps only the year, month and day of the validity time; 0 gives the epoch date in the local
	 * zone.
	 */
	public String getValidTimeStr(){
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dataFormat.format(new Date(mAvalableTime));
	}
	
	public long getAvailableTime(){
		return mAvalableTime;
	}
	
	public long getCreateTime(){
		return mCreateTime;
	}
	
	public void setBadgeImageData(ImageData badgeImageData){
		mBadgeImageData = badgeImageData;
	}
	
}
