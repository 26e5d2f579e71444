/*
 * Names a room label and records whether the user or the server defined it.
 */
package com.solrorel.live.yese.dataManager;

public class RoomLabelData {
    public static final int TYPE_USER_DEFINE = 1;
    public static final int TYPE_SERVER_DEFINE = 2;
    private String mLabelName;
    private int mLabelType;


    /**
     * Stores labelType unchecked; it is not limited to the two type constants.
     */
    public RoomLabelData(String labelName, int labelType) {
        mLabelName = labelName;
        mLabelType = labelType;
    }

    public String getLabelName() {
        return mLabelName;
    }

    public int getLabelType() {
        return mLabelType;
    }
}
