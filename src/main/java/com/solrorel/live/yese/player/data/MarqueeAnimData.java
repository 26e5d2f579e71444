/*
 * Holds one marquee event: a type, gift count and image, sender name and shower name. The
 * constructor sets every value and there are no setters.
 */
package com.solrorel.live.yese.player.data;

public class MarqueeAnimData {
    private int giftnum;
    private String giftImage;
    private String senderName;
    private final int mType;
    private String showerName;

    /**
     * Parameter order differs from field order: type, count, image, sender, then shower.
     */
    public MarqueeAnimData(int type, int giftnum, String giftImage, String senderName, String showerName){
        mType = type;
        this.senderName = senderName;
        this.giftnum = giftnum;
        this.showerName = showerName;
        this.giftImage = giftImage;
    }

    public String getSenderName() {
        return senderName;
    }

    public int getType() {
        return mType;
    }

    public String getShowerName() {
        return showerName;
    }

    public int getGiftnum() {
        return giftnum;
    }

    public String getGiftImage() {
        return giftImage;
    }


}
