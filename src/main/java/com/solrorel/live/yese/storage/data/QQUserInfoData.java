/*
 * Mutable holder for five profile strings passed to the constructor in the order nickname,
 * province, city, head image URL and gender. Every field has a plain getter and setter with no
 * checks, so any value may be null or empty exactly as given.
 */
package com.solrorel.live.yese.storage.data;

public class QQUserInfoData {
	private String mQQNickname;
	private String mQQProvince;
	private String mQQCity;
	private String mQQCicon;
	private String mQQGender;
	
	public QQUserInfoData(String nickName, String province, String city, String headImgUrlIcon, String gender) {
		mQQNickname = nickName;
		mQQProvince = province;
		mQQCity = city;
		// The headImgUrlIcon argument is stored as mQQCicon and read back through getQQCicon.
		mQQCicon = headImgUrlIcon;
		mQQGender = gender;
	}
	
	public String getQQNickname() {
		return mQQNickname;
	}
	public void setQQNickname(String QQNickname) {
		this.mQQNickname = QQNickname;
	}
	public String getQQProvince() {
		return mQQProvince;
	}
	public void setQQProvince(String QQProvince) {
		this.mQQProvince = QQProvince;
	}
	public String getQQCity() {
		return mQQCity;
	}
	public void setQQCity(String QQCity) {
		this.mQQCity = QQCity;
	}
	public String getQQCicon() {
		return mQQCicon;
	}
	public void setQQCicon(String QQCicon) {
		this.mQQCicon = QQCicon;
	}
	public String getQQGender() {
		return mQQGender;
	}
	public void setQQGender(String QQGender) {
		this.mQQGender = QQGender;
	}
}
