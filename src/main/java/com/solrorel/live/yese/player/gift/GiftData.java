/*
 * Models one gift and turns it into a JSON string for local storage and back; parserFromStorage
 * reads the keys that getGiftStorageStr writes. A static field shared by every instance tracks the
 * selected gift, so selecting one gift clears the flag on the one chosen before. syncGiftNum
 * refreshes the remaining count in place, and the icon is wrapped in an ImageData with a default
 * drawable.
 */
package com.solrorel.live.yese.player.gift;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.dataManager.ImageData;

import org.json.JSONObject;

public class GiftData {

	public static final int FLAG_TYPE_NORMAL = 0;
	public static final int FLAG_TYPE_WEEK_STAR = 1;
	public static final int FLAG_TYPE_LUCKY = 2;
	public static final int FLAG_TYPE_FREE = 3;
	public static final int FLAG_TYPE_RANK = 4;
	
	private boolean isSelected;
	
	/**
	 * Shared by all instances; holds the most recently selected gift and stays null until
	 * setSelected(true) is first called.
	 */
	private static GiftData mSelectedGiftData = null;
	
	public static GiftData getSelectedGiftData(){
		return mSelectedGiftData;
	}
	
	private static final String KEY_GIFT_ID = "giftId";
	private static final String KEY_GIFT_NAME = "giftName";
	private static final String KEY_GIFT_PRICE = "giftPrice";
	private static final String KEY_GIFT_ICON_URL = "iconUrl";
	private static final String KEY_GIFT_IS_HORN = "isHornGift";
	private static final String KEY_GIFT_BRIEF = "brief";
	private static final String KEY_GIFT_FLAG = "flagType";
	private static final String KEY_GIFT_IS_NUM_AVAIL = "isNumAvailable";
	private static final String KEY_GIFT_NUMBER = "giftNum";
	
	/**
	 * Id, name and price are required; a gift saved without an icon URL loads back without one. If any is missing or the string is not valid
	 * JSON, the exception is printed and null is returned. The other keys fall back to not horn,
	 * empty brief, flag 0, count unavailable and number 0.
	 */
	public static GiftData parserFromStorage(String joStr){
		GiftData giftData = null;
		try {
			JSONObject jo = new JSONObject(joStr);
			int giftId = jo.getInt(KEY_GIFT_ID);
			String giftName = jo.getString(KEY_GIFT_NAME);
			int giftWorth = jo.getInt(KEY_GIFT_PRICE);
			String giftIconUrl = jo.optString(KEY_GIFT_ICON_URL, null);
			boolean isHornGift = false;
			// Each optional key is read only when present, so a stored string without it still
			// parses; a present key of the wrong type throws, and the whole gift comes back null.
			if(jo.has(KEY_GIFT_IS_HORN)){
				isHornGift = jo.getBoolean(KEY_GIFT_IS_HORN);
			}
			String brief = "";
			if(jo.has(KEY_GIFT_BRIEF)){
				brief = jo.getString(KEY_GIFT_BRIEF);
			}
			int flagType = 0;
			if(jo.has(KEY_GIFT_FLAG)){
				flagType = jo.getInt(KEY_GIFT_FLAG);
			}
			boolean isNumAvailable = false;
			if(jo.has(KEY_GIFT_IS_NUM_AVAIL)){
				isNumAvailable = jo.getBoolean(KEY_GIFT_IS_NUM_AVAIL);
			}
			int giftNum = 0;
			if(jo.has(KEY_GIFT_NUMBER)){
				giftNum = jo.getInt(KEY_GIFT_NUMBER);
			}
			giftData = new GiftData(giftId, giftIconUrl, giftName, giftWorth, flagType, isNumAvailable, giftNum);
			// Horn flag and brief are not constructor parameters, so they are set after
			// construction; the constructor resets the horn flag to false.
			giftData.setHornGift(isHornGift, brief);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return giftData;
	}
	
	public boolean isSelected(){
		return isSelected;
	}
	
	/**
	 * Only a true argument touches the shared selection: the previous holder, if it is a different
	 * object, gets setSelected(false), which does not recurse further. Passing false only clears
	 * this instance's flag, so getSelectedGiftData keeps returning it until another gift is
	 * selected.
	 */
	public void setSelected(boolean selected){
		isSelected = selected;
		if(isSelected){
			if(mSelectedGiftData != null && mSelectedGiftData != this){
				mSelectedGiftData.setSelected(false);
			}
			mSelectedGiftData = this;
		}
	}

	private int mGiftId;
	private boolean isNumAvailable;
	private int mGiftNum;
	private int mFlagType;

	private String mGiftName;
	private int mGiftWorth;
	private ImageData mGiftIconImageData;
	private boolean isHornGift;
	private String mBrief;
	
	public GiftData(int giftId, String iconUrl, String name, int worth, int flagType, boolean numAvailable, int giftNum){
		mGiftId = giftId;
		mGiftIconImageData = new ImageData(iconUrl);
		mGiftIconImageData.setDefaultSrcId(R.mipmap.gift_icon_default);
		mGiftName = name;
		mGiftWorth = worth;
		mFlagType = flagType;
		isNumAvailable = numAvailable;
		mGiftNum = giftNum;
		isSelected = false;
		isHornGift = false;
	}
	
	public int getGiftNum(){
		return mGiftNum;
	}
	
	/**
	 * Negative values are ignored, so -1 never overwrites the stored count, while 0 and up replace
	 * it; for example syncGiftNum(4) sets the count to 4.
	 */
	public void syncGiftNum(int leftNum){
		if(leftNum >= 0){
			mGiftNum = leftNum;
		}
	}
	
	public int getFlagType(){
		return mFlagType;
	}
	
	public boolean isNumAvailable(){
		return isNumAvailable;
	}

	public void setHornGift(boolean isHornGift, String brief){
		this.isHornGift = isHornGift;
		mBrief = brief;
	}

	public boolean isHornGift(){
		return isHornGift;
	}

	public String getBrief(){
		return mBrief;
	}

	public int getGiftId(){
		return mGiftId;
	}

	public String getGiftName(){
		return mGiftName;
	}

	public int getGiftWorth(){
		return mGiftWorth;
	}

	public ImageData getGiftIconImageData(){
		return mGiftIconImageData;
	}

	/**
	 * Writes the same keys parserFromStorage reads, so the string round-trips; if a put throws,
	 * the exception is printed and the result holds only the keys written before it.
	 */
	public String getGiftStorageStr(){
		JSONObject jo = new JSONObject();
		try {
			jo.put(KEY_GIFT_ID, mGiftId);
			jo.put(KEY_GIFT_NAME, mGiftName);
			jo.put(KEY_GIFT_PRICE, mGiftWorth);
			jo.put(KEY_GIFT_ICON_URL, mGiftIconImageData.getImageUrl());
			jo.put(KEY_GIFT_IS_HORN, isHornGift);
			jo.put(KEY_GIFT_BRIEF, mBrief);
			jo.put(KEY_GIFT_FLAG, mFlagType);
			jo.put(KEY_GIFT_IS_NUM_AVAIL, isNumAvailable);
			jo.put(KEY_GIFT_NUMBER, mGiftNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jo.toString();
	}
}
