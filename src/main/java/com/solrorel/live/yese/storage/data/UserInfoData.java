/*
 * Login identity record made of a user type code, an id and a name. isLoginYet treats only
 * USER_TYPE_DEFAULT (0) as logged out, so any other code counts as logged in, including values
 * outside the three constants.
 */
package com.solrorel.live.yese.storage.data;

public class UserInfoData {
	public static final int USER_TYPE_DEFAULT = 0;
	public static final int USER_TYPE_WEIXIN = 1;
	public static final int USER_TYPE_QQ = 2;
	
	private int mUserType = USER_TYPE_DEFAULT;
	private String mUserId = "";
	private String mUserName = "";
	
	public UserInfoData(int userType, String userId, String userName) {
		mUserType = userType;
		mUserId = userId;
		mUserName = userName;
	}
	
	public boolean isLoginYet() {
		return mUserType != USER_TYPE_DEFAULT;
	}
	
	public int getUserType() {
		return mUserType;
	}
	
	public String getUserId() {
		return mUserId;
	}
	
	public String getUserName() {
		return mUserName;
	}
}
