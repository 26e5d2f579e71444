/*
 * Holds a token string and a user id string, fixed at construction and only readable afterwards.
 */
package com.solrorel.live.yese.storage.data;

public class ImTokenInfo {
	private String mImToken;
	private String mImUserId;
	
	public ImTokenInfo(String token, String userId) {
		mImToken = token;
		mImUserId = userId;
	}
	
	public String getImToken() {
		return mImToken;
	}
	
	public String getImUserId() {
		return mImUserId;
	}
}
