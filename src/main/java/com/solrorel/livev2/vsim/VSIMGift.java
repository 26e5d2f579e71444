/*
 * Gift payload serialized as JSON into the body of gift messages.
 */
package com.solrorel.livev2.vsim;

public class VSIMGift {
	public int     id;
	public String  msg;
	public int     toID;  // 接收者的ID
	public String  toName;// 接收者的名字
	public int     count; // 礼物的数量
}
