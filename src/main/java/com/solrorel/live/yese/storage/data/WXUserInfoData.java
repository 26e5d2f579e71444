/*
 * Holds five profile strings from the constructor in the order nickname, head image URL, sex,
 * province, city, which differs from QQUserInfoData's argument order. Nickname, icon and sex have
 * setters, while province and city cannot be changed after construction.
 */
package com.solrorel.live.yese.storage.data;

public class WXUserInfoData {
	private String mWXNickname;
	private String mWXCicon;
	private String mWXSex;
	private String mProvince;
	private String mCity;

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public WXUserInfoData(String nickName, String headImgUrlIcon, String sex,
			String province, String city) {
		mWXNickname = nickName;
		mWXCicon = headImgUrlIcon;
		mWXSex = sex;
		mProvince = province;
		mCity = city;
	}

	public String getWXSex() {
		return mWXSex;
	}

	public void setWXSex(String wXSex) {
		mWXSex = wXSex;
	}

	public String getWXCicon() {
		return mWXCicon;
	}

	public void setWXCicon(String wXCicon) {
		mWXCicon = wXCicon;
	}

	public String getWXNickname() {
		return mWXNickname;
	}

	public void setWXNickname(String wXNickname) {
		mWXNickname = wXNickname;
	}
}
