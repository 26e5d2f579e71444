/*
 * Sender profile that VSIMClient serializes to JSON and attaches to every chat, gift and room
 * command message.
 */
package com.solrorel.livev2.vsim;

/**
 * IM用户信息
 */
public class VSIMUsrData {
    public String name; //用户昵称
    public	String avatar; //用户头像url
    public	int charm; //用户魅力值
    public	int consume; //用户消费值
    public	boolean isSuperManager; //是否超管
    public	int[] badgeList; //用户徽章（数组）
    public	int fans; //用户粉丝数
    public	int vsID; //用户vsID
    public	int level; //用户等级值
    public	int subscribes; //用户关注数
    public	int powerType; //用户权限类型
}
