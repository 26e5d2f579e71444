/*
 * Holds one actor's display and stat values: avatar URL, name, details text, current HP and MP
 * each with a start value and an end value, a level and a code. The constructor sets every value.
 * Setters exist for the name, details, URL, current and end values, while the start values, level
 * and code have only getters and stay as built.
 */
package com.solrorel.live.yese.player.data;

public class ActorData {
    String iConUrl; //演员头像
    String actorName; //演员姓名
    String details; //演员详情
    /**
     * Package-private, like the other fields without a modifier, so classes in this package can
     * read and write it directly without the accessors.
     */
    long actorHP; //体力值
    private long mActorstarthp; //演员星级体力值
    long actorendhp; //演员星级体力值区间最大数
    long actorMp;//魅力值
    private long mActorstartmp; //演员星级魅力值
    long actorendmp; //演员星级魅力值区间最大数
    private int mLevel;
    private final String mCode;

    public long getActorstarthp() {
        return mActorstarthp;
    }

    public long getActorstartmp() {
        return mActorstartmp;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * Arguments pair up by stat: actorHP, actorstarthp, actorendhp for the HP range, then actorMp,
     * actorstartmp, actorendmp for MP. Values are stored as given with no range check, so a start
     * above its end is kept unchanged.
     */
    public ActorData(String iConUrl, String actorName, String details, long actorHP, long actorstarthp, long actorendhp, long actorMp, long actorstartmp, long actorendmp, int level, String code) {
        this.iConUrl = iConUrl;
        this.actorName = actorName;
        this.details = details;
        this.actorHP = actorHP;
        mActorstarthp = actorstarthp;
        this.actorendhp = actorendhp;
        this.actorMp = actorMp;
        mActorstartmp = actorstartmp;
        this.actorendmp = actorendmp;
        mLevel = level;
        mCode = code;
    }

    public String getiConUrl() {
        return iConUrl;
    }

    public void setiConUrl(String iConUrl) {
        this.iConUrl = iConUrl;
    }

    public String getActorName() {
        return actorName;
    }

    public void setActorName(String actorName) {
        this.actorName = actorName;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public long getActorHP() {
        return actorHP;
    }

    public void setActorHP(long actorHP) {
        this.actorHP = actorHP;
    }

    public long getActorendhp() {
        return actorendhp;
    }

    public void setActorendhp(long actorendhp) {
        this.actorendhp = actorendhp;
    }

    public long getActorMp() {
        return actorMp;
    }

    public void setActorMp(long actorMp) {
        this.actorMp = actorMp;
    }

    public long getActorendmp() {
        return actorendmp;
    }

    public void setActorendmp(long actorendmp) {
        this.actorendmp = actorendmp;
    }
}
